/*
 * Lists the signed-in user's shipping addresses and lets the user make one the default, edit one
 * or delete one after a confirmation dialog. Every server call posts a form to NetUtils.URL with
 * an action name, the stored "userid" and the first two entries that Untils.getScret returns for
 * the stored "keyvalue". Each reply is JSON whose "result" value picks the branch. onResume
 * reloads the whole list, so the screen refreshes after returning from AddAddressActivity. The
 * adapter and all three reply handlers share mDatas, and lastSelect lets a default change update
 * the list locally without a reload.
 */
package com.wt.monthrebate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wt.adapter.MyAddressListAdapter;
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

public class PersonalAddressActivity extends Activity implements
		OnClickListener {

	private PercentRelativeLayout pRlBack, pRlAddAddress, pRlEmpty;
	private ListView lvAddress;
	/**
	 * Backing list of the adapter; getData replaces it with a new instance on every load, and the
	 * pick and delete handlers change it in place.
	 */
	private List<AddressInfo> mDatas;
	private MyAddressListAdapter<AddressInfo> mListAdapter;
	/**
	 * Id of the entry currently shown as default. The load sets it from the entry with isMoRen 1,
	 * and a successful pick sets it to the new default so that entry can be unmarked next time.
	 */
	private String lastSelect = "0";
	private boolean isPicking = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_address);

		initUI();
		initOnClick();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getData();
	}

	/**
	 * Builds a fresh empty list and adapter before sending the request, so the list shows nothing
	 * until the reply arrives. The adapter receives the pick, edit and delete listeners and
	 * attaches them to each row.
	 */
	private void getData() {
		mDatas = new ArrayList<AddressInfo>();
		mListAdapter = new MyAddressListAdapter<AddressInfo>(
				getApplicationContext(), mDatas, myOnitemPickcListener,
				myOnitemEditcListener, myOnitemDeletecListener);
		lvAddress.setAdapter(mListAdapter);

		AsyncHttpClient clientGetAddress = new AsyncHttpClient();
		RequestParams paramsGetAddress = new RequestParams();
		paramsGetAddress.add("action", "getGoodsAddress");
		paramsGetAddress.add("userId",
				PreferenceUtils.getString(getApplicationContext(), "userid"));
		// listCode must hold at least two entries, or get(1) throws before any request is sent.
		List<String> listCode = Untils.getScret(PreferenceUtils.getString(
				getApplicationContext(), "keyvalue"));
		paramsGetAddress.add("secretOne", listCode.get(0));
		paramsGetAddress.add("secretTwo", listCode.get(1));

		clientGetAddress.post(NetUtils.URL, paramsGetAddress,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String result = new String(arg2);
						try {
							JSONObject jsonObject = new JSONObject(result);
							// get returns an Object, so this matches only when "result" is the
							// JSON string "true". A JSON boolean true falls through to the last
							// branch.
							if (jsonObject.get("result").equals("true")) {
								// The reply holds every address; an overlapping earlier load may
								// have filled the list already.
								mDatas.clear();
								JSONArray jsonArray = (JSONArray) jsonObject
										.get("data");
								for (int i = 0; i < jsonArray.length(); i++) {
									// Each entry is parsed in its own try, so an entry with a
									// missing field or a non-integer isMoRen is skipped without a
									// message and the other entries still load.
									try {
										JSONObject jsonData = (JSONObject) jsonArray
												.get(i);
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
										// If more than one entry has isMoRen 1, all of them show
										// as picked, and lastSelect keeps the id of the last one
										// in the array.
										if (jsonData.getInt("isMoRen") == 1) {
											entity.setPick(true);
											lastSelect = jsonData
													.getString("addreId");
										} else {
											entity.setPick(false);
										}
										mDatas.add(entity);
									} catch (Exception e) {
									}
								}
							} else if (jsonObject.get("result")
									.equals("false")) {

							} else {

								// Any "result" value other than "true" or "false" shows the
								// server's "data" text as a toast.
								ToastUtils.showShort(
										getApplicationContext(),
										jsonObject.get("data").toString());
							}
						} catch (JSONException e) {
							ToastUtils.showShort(getApplicationContext(),
									R.string.Server_exception);
							e.printStackTrace();
						}
						// Runs after a parse failure as well, so the empty view always matches
						// what the list now holds.
						mListAdapter.notifyDataSetChanged();
						if (mDatas.size() == 0) {
							pRlEmpty.setVisibility(View.VISIBLE);
						} else {
							pRlEmpty.setVisibility(View.GONE);
						}
					}

					// On a network failure the list stays empty from getData, and pRlEmpty keeps
					// its previous visibility.
					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						Toast.makeText(getApplicationContext(), "load Fail!",
								Toast.LENGTH_LONG).show();
					}
				});
	}

	private void initOnClick() {
		pRlBack.setOnClickListener(this);
		pRlAddAddress.setOnClickListener(this);
	}

	/**
	 * Default picker. The row's tag holds the AddressInfo. Tapping the entry that is already
	 * default returns without a request.
	 */
	private OnClickListener myOnitemPickcListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			AddressInfo entity = (AddressInfo) v.getTag();
			String pickId;
			if (!entity.getPick()) {
				pickId = entity.getId();
			} else {
				return;
			}
			AsyncHttpClient clientPickAddress = new AsyncHttpClient();
			RequestParams paramsPickAddress = new RequestParams();
			paramsPickAddress.add("action", "setMRGoodsAddress");
			paramsPickAddress.add("userId", PreferenceUtils.getString(
					getApplicationContext(), "userid"));
			List<String> listCode = Untils.getScret(PreferenceUtils.getString(
					getApplicationContext(), "keyvalue"));
			paramsPickAddress.add("secretOne", listCode.get(0));
			paramsPickAddress.add("secretTwo", listCode.get(1));
			paramsPickAddress.add("addreId", pickId);

			clientPickAddress.post(NetUtils.URL, paramsPickAddress,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] arg2) {
							String result = new String(arg2);
							try {
								JSONObject jsonObject = new JSONObject(result);
								if (jsonObject.get("result").equals("true")) {
									String markId = null;
									// A single pass sets the new default and clears the old one.
									// Example: lastSelect is "3" and the user taps id "7"; entry 7
									// is set picked, entry 3 is unset, and lastSelect becomes "7".
									for (int i = 0; i < mDatas.size(); i++) {
										if (mDatas.get(i).getId()
												.equals(pickId)) {

											AddressInfo entityNow = mDatas
													.get(i);
											entityNow.setPick(true);
											markId = entityNow.getId();
										}
										if (mDatas.get(i).getId()
												.equals(lastSelect)) {
											mDatas.get(i).setPick(false);
										}
									}
									// If no entry matches pickId, because the list changed in
									// the meantime, markId stays null and lastSelect becomes
									// null.
									lastSelect = markId;
									mListAdapter.notifyDataSetChanged();
									// On success the server's "data" text is shown as
									// confirmation. All three result branches show that text.
									ToastUtils.showShort(getApplicationContext(), jsonObject.get("data").toString());
								} else if (jsonObject.get("result").equals(
										"false")) {

									ToastUtils.showShort(
											getApplicationContext(),
											jsonObject.get("data").toString());
								} else {

									ToastUtils.showShort(
											getApplicationContext(),
											jsonObject.get("data").toString());
								}
							} catch (JSONException e) {
								ToastUtils
										.showShort(getApplicationContext(),
												R.string.Server_exception);
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
							Toast.makeText(getApplicationContext(),
									"load Fail!", Toast.LENGTH_LONG).show();
						}
					});
		}
	};
	/**
	 * Opens AddAddressActivity in "edit" mode with the tapped AddressInfo under "addressInfo".
	 * When the user returns, onResume reloads the list.
	 */
	private OnClickListener myOnitemEditcListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			AddressInfo info = (AddressInfo) v.getTag();
			Bundle bundle = new Bundle();
			bundle.putSerializable("addressInfo", info);
			startActivity(new Intent(getApplicationContext(),
					AddAddressActivity.class).putExtra("type", "edit")
					.putExtras(bundle));
		}
	};
	/**
	 * Delete flow. Unlike pick and edit, the row's tag here is the address id as a String. The
	 * dialog is built with the activity, not the application context, because a Dialog needs an
	 * activity window.
	 */
	private OnClickListener myOnitemDeletecListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			final String pickId = (String) v.getTag();

			final Dialog dialog_delete = new Dialog(PersonalAddressActivity.this, R.style.MyDialog);
			dialog_delete.setContentView(R.layout.dialog_delete);
			
			Button btnDailogNSave = (Button) dialog_delete.findViewById(R.id.btnDailogSave);
			Button btnDialogNCancle = (Button) dialog_delete.findViewById(R.id.btnDialogCancle);
			// The confirm button sends the delete request. dismiss runs right after the request is
			// queued, so the dialog closes before the reply arrives.
			btnDailogNSave.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AsyncHttpClient clientDeleteAddress = new AsyncHttpClient();
					RequestParams paramsDeleteAddress = new RequestParams();
					paramsDeleteAddress.add("action", "delGoodsAddress");
					paramsDeleteAddress.add(
							"userId",
							PreferenceUtils.getString(getApplicationContext(),
									"userid"));
					List<String> listCode = Untils.getScret(PreferenceUtils
							.getString(getApplicationContext(), "keyvalue"));
					paramsDeleteAddress.add("secretOne", listCode.get(0));
					paramsDeleteAddress.add("secretTwo", listCode.get(1));
					paramsDeleteAddress.add("addreId", pickId);

					clientDeleteAddress.post(NetUtils.URL, paramsDeleteAddress,
							new AsyncHttpResponseHandler() {

								@Override
								public void onSuccess(int arg0, Header[] arg1,
										byte[] arg2) {
									String result = new String(arg2);
									try {
										JSONObject jsonObject = new JSONObject(
												result);
										if (jsonObject.get("result").equals(
												"true")) {
											// On success the matching entry is removed from the
											// local list instead of reloading it from the server.
											for (int i = 0; i < mDatas.size(); i++) {
												if (mDatas.get(i).getId().equals(pickId)) {
													mDatas.remove(i);
												}
											}
											mListAdapter.notifyDataSetChanged();
										} else if (jsonObject.get("result")
												.equals("false")) {

										} else {

											ToastUtils.showShort(
													getApplicationContext(),
													jsonObject.get("data")
															.toString());
										}
									} catch (JSONException e) {
										ToastUtils.showShort(
												getApplicationContext(),
												R.string.Server_exception);
										e.printStackTrace();
									}
									// Runs after every reply, including a parse failure, so the
									// empty view appears when the last address is deleted.
									if (mDatas.size() == 0) {
										pRlEmpty.setVisibility(View.VISIBLE);
									} else {
										pRlEmpty.setVisibility(View.GONE);
									}
								}

								@Override
								public void onFailure(int arg0, Header[] arg1,
										byte[] arg2, Throwable arg3) {
									Toast.makeText(getApplicationContext(),
											"load Fail!", Toast.LENGTH_LONG)
											.show();
								}
							});
					dialog_delete.dismiss();
				}
			});
			btnDialogNCancle.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog_delete.dismiss();
				}
			});
			dialog_delete.show();
		}
	};


	/**
	 * Looks up the views that initOnClick and getData use. onCreate runs it first, and onResume,
	 * which calls getData, comes after onCreate.
	 */
	private void initUI() {
		pRlEmpty = (PercentRelativeLayout) findViewById(R.id.pRlEmpty);
		pRlBack = (PercentRelativeLayout) findViewById(R.id.pRlBack);
		pRlAddAddress = (PercentRelativeLayout) findViewById(R.id.pRlAddAddress);
		lvAddress = (ListView) findViewById(R.id.lvAddress);
	}

	/**
	 * Back closes the screen. Add opens AddAddressActivity in "add" mode, and the list reloads in
	 * onResume on return.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pRlBack:
			finish();
			break;
		case R.id.pRlAddAddress:
			startActivity(new Intent(getApplicationContext(),
					AddAddressActivity.class).putExtra("type", "add"));
			break;
		}

	}
}
