/*
 * Shows the user's saved delivery addresses, lets them mark one, and hands the marked address back
 * to the calling screen. onCreate binds the views and the adapter, and onResume reloads the list
 * from the server each time the screen is shown. The id of the marked address is held in
 * lastSelect, and each entry also carries its own pick flag; the item listener and the confirm
 * button both rely on these two staying in step. An address id passed in by the caller is marked
 * in advance when the list loads.
 */
package com.wt.monthrebate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wt.adapter.SelectAddressLAdapter;
import com.wt.entity.AddressInfo;
import com.wt.persentlayout.PercentRelativeLayout;
import com.wt.untils.NetUtils;
import com.wt.untils.PreferenceUtils;
import com.wt.untils.ToastUtils;
import com.wt.untils.Untils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *地址管理 选择界面
 */
public class SelectAddressActivity extends Activity {

	private PercentRelativeLayout pRlBack;
	private PercentRelativeLayout pRlSure;
	private ListView lvSelectAddress;
	private TextView tvAdd;
	private PercentRelativeLayout pRlEmpty;
	/**
	 * Id of the marked address. It is reset to "0" on each reload, and the confirm button returns
	 * only an entry whose id equals it.
	 */
	private String lastSelect = "0";
	/**
	 * Set only by the item listener; marking in advance from addressID leaves it false.
	 */
	private boolean isPick = false;// 是否点击选择过
	
	private String addressID;//之前的选择地址id

	/**
	 * The adapter holds this same list, so it is changed in place and then the adapter is
	 * notified.
	 */
	private List<AddressInfo> mDatas;
	private SelectAddressLAdapter<AddressInfo> mListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_address);
		initUI();
		initOnClick();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing before the reload drops any earlier tap. The addressID mark is applied again
		// when the data arrives.
		mDatas.clear();
		lastSelect = "0";
		getData();
	}

	private void getData() {
		final AsyncHttpClient clientGetAddress = new AsyncHttpClient();
		RequestParams paramsGetAddress = new RequestParams();
		paramsGetAddress.add("action", "getGoodsAddress");
		paramsGetAddress.add("userId",
				PreferenceUtils.getString(getApplicationContext(), "userid"));

		// The first two entries of the returned list are sent as secretOne and secretTwo, so the
		// list must hold at least two items.
		List<String> listCode = Untils.getScret(PreferenceUtils.getString(
				getApplicationContext(), "keyvalue"));
		paramsGetAddress.add("secretOne", listCode.get(0));
		paramsGetAddress.add("secretTwo", listCode.get(1));

		clientGetAddress.post(NetUtils.URL, paramsGetAddress,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] bytes) {
						String result = new String(bytes);
						try {
							JSONObject jsonObject = new JSONObject(result);
							// "true" loads the data. "false" shows no message and leaves the list
							// empty. Any other value shows data as a message.
							if (jsonObject.get("result").equals("true")) {
								// The reply holds every address; an overlapping earlier load may
								// have filled the list already.
								mDatas.clear();
								JSONArray jsonArray = (JSONArray) jsonObject
										.get("data");
								for (int count = 0; count < jsonArray.length(); count++) {
									// An entry with a missing key is skipped, and the others still
									// load.
									try {
										JSONObject jsonData = (JSONObject) jsonArray
												.get(count);
										AddressInfo entity = new AddressInfo();
										entity.setId(jsonData
												.getString("addreId"));
										entity.setName(jsonData
												.getString("addreName"));
										entity.setProvince(jsonData
												.getString("addreProvince"));
										entity.setCity(jsonData
												.getString("addreArea"));
										entity.setArea(jsonData
												.getString("addreRegion"));
										entity.setAddress(jsonData
												.getString("addStreet"));
										entity.setPhone(jsonData
												.getString("addrePhone"));
										entity.setPostcode(jsonData
												.getString("addCode"));
										
										// Example: with addressID "12", the entry whose addreId is
										// "12" is marked and lastSelect becomes "12", so confirm
										// can return it without a tap.
										if(jsonData.getString("addreId").equals(addressID)){
											entity.setPick(true);
											lastSelect = jsonData.getString("addreId");
										}else{
											entity.setPick(false);
										}
										mDatas.add(entity);
									} catch (Exception e) {
									}
								}

								mListAdapter.notifyDataSetChanged();
							} else if (!jsonObject.get("result").equals("false")) {
								ToastUtils.showShort(getApplicationContext(),
										jsonObject.get("data").toString());
							}

						} catch (JSONException e) {
							ToastUtils.showShort(getApplicationContext(),
									R.string.Server_exception);
							e.printStackTrace();
						}
						// Runs after a good parse and after a JSON error alike, so the empty view
						// also shows when an error leaves the list empty.
						if (mDatas.size() == 0) {
							pRlEmpty.setVisibility(View.VISIBLE);
						} else {
							pRlEmpty.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] bytes, Throwable throwable) {
						// The list stays as onResume cleared it, and the empty view is not updated
						// here.
						Toast.makeText(getApplicationContext(), "load Fail!",
								Toast.LENGTH_LONG).show();
					}
				});
	}

	private void initOnClick() {
		pRlBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tvAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When this screen is shown again, onResume reloads the list, so a newly added
				// address appears.
				startActivity(new Intent(getApplicationContext(),
						AddAddressActivity.class).putExtra("type", "add"));
			}
		});

		pRlSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a message is shown; the loop below still runs, so an address marked from
				// addressID is returned without a tap.
				if (!isPick) {
					ToastUtils.showShort(getApplicationContext(), "请选择收货地址");
				}
				for (int count = 0; count < mDatas.size(); count++) {
					if (mDatas.get(count).getId().equals(lastSelect)) {
						AddressInfo entityNow = mDatas.get(count);
						Intent intent = new Intent(); // 向intent中添加数据
						Bundle bundle = new Bundle();
						bundle.putSerializable("addressInfo", entityNow);
						intent.putExtras(bundle);
						// The caller receives result code 101, with the AddressInfo stored as a
						// Serializable under "addressInfo".
						setResult(101, intent); // 设置结果码，返回数据
						finish();
					}
				}
			}
		});
	}

	private void initUI() {
		pRlBack = (PercentRelativeLayout) findViewById(R.id.pRlBack);
		pRlSure = (PercentRelativeLayout) findViewById(R.id.pRlSure);
		lvSelectAddress = (ListView) findViewById(R.id.lvSelectAddress);
		tvAdd = (TextView) findViewById(R.id.tvAdd);
		pRlEmpty = (PercentRelativeLayout) findViewById(R.id.pRlEmpty);
		
		addressID = getIntent().getStringExtra("addressID");

		mDatas = new ArrayList<AddressInfo>();
		// The field initializer for myOnitemItemListener has already run, so a non-null listener
		// is passed; each clicked view's tag must be its AddressInfo.
		mListAdapter = new SelectAddressLAdapter<AddressInfo>(
				getApplicationContext(), mDatas, myOnitemItemListener);
		lvSelectAddress.setAdapter(mListAdapter);
	}

	private OnClickListener myOnitemItemListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			AddressInfo entity = (AddressInfo) v.getTag();
			// Tapping the entry that is already marked does nothing.
			if (!entity.getPick()) {
				String pickId = entity.getId();
				String markId = null;
				// A single pass marks the tapped entry and unmarks the one before. Example: with
				// lastSelect "3", tapping "5" sets 5 true and 3 false, and lastSelect becomes "5".
				for (int count = 0; count < mDatas.size(); count++) {
					if (mDatas.get(count).getId().equals(pickId)) {
						AddressInfo entityNow = mDatas.get(count);
						entityNow.setPick(true);
						markId = entityNow.getId();
					}
					if (mDatas.get(count).getId().equals(lastSelect)) {
						mDatas.get(count).setPick(false);
					}
				}

				lastSelect = markId;
				mListAdapter.notifyDataSetChanged();
				isPick = true;
			}
		}
	};

}
