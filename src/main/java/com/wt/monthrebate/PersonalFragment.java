/*
 * Personal tab showing the user's name, amount and avatar, with rows that open other screens. Each
 * onResume reads the "loginState" preference. When logged in, it sends two separate posts, one for
 * profile text and one for the avatar path. Both carry the stored "userid" and the first two
 * entries that Untils.getScret returns for "keyvalue". When logged out, it shows placeholder text
 * and the bundled head image. Most rows send a logged-out user to LoginActivity instead of their
 * own screen.
 */
package com.wt.monthrebate;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.wt.persentlayout.PercentRelativeLayout;
import com.wt.untils.NetUtils;
import com.wt.untils.PreferenceUtils;
import com.wt.untils.ToastUtils;
import com.wt.untils.Untils;
import com.wt.widget.CircleImageView;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalFragment extends Fragment implements OnClickListener {
	/**
	 * Layout inflated in onCreateView; onResume passes it to the two loaders.
	 */
	private View view;
	private PercentRelativeLayout pRlPersonalOrders, pRlPersonalInfo,
			pRlPersonalAddress, pRlAmount, pRlIncreaseAmount, pRlAboutus, pRlPersonalVersionCode, pRlBg;
	private TextView tvName, tvAmount;
	private CircleImageView ivHead;
	/**
	 * Avatar path from the last avatar reply, appended to NetUtils.URLPIC to form the image
	 * address.
	 */
	private String picUrl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.personal_fragment, container, false);

		initUI(view);
		initOnClick(view);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checked on every resume, so logging in or out elsewhere shows up when the tab comes back
		// into view.
		if (PreferenceUtils.getBoolean(getActivity(), "loginState")) {
			getData(view);
			getImageHead(view);
		} else {
			// Logged-out placeholders: fixed name text, a zero amount and the default head image.
			tvName.setText("未登录");
			tvAmount.setText("00.00");
			Picasso.with(getActivity()).load(R.drawable.personal_head).into(ivHead);
		}
	}

	/**
	 * Loads the avatar path, then hands the image load to Picasso.
	 */
	private void getImageHead(View view) {
		AsyncHttpClient clientGetHead = new AsyncHttpClient();
		RequestParams paramsGetHead = new RequestParams();
		paramsGetHead.add("action", "getPerPic");
		paramsGetHead.add("userId",
				PreferenceUtils.getString(getActivity(), "userid"));
		List<String> listCode = Untils.getScret(PreferenceUtils.getString(
				getActivity(), "keyvalue"));
		paramsGetHead.add("secretOne", listCode.get(0));
		paramsGetHead.add("secretTwo", listCode.get(1));

		clientGetHead.post(NetUtils.URL, paramsGetHead,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						// 页面已离开时不再处理
						if (getActivity() == null) {
							return;
						}
						String result = new String(arg2);
						try {
							JSONObject jsonObject = new JSONObject(result);
							// A "result" other than "true" is ignored here without any message.
							if (jsonObject.get("result").equals("true")) {
								// Uses the first element of the "data" array. An empty array makes
								// get(0) throw a JSONException, which leads to the
								// server-exception toast.
								JSONObject jsonData = (JSONObject) ((JSONArray) jsonObject
										.get("data")).get(0);
								picUrl = jsonData.getString("picUrl");

								// The placeholder and the error image are both the default head,
								// so a failed download leaves the default in place.
								Picasso.with(getActivity()).load(NetUtils.URLPIC + picUrl).placeholder(R.drawable.personal_head).error(R.drawable.personal_head).into(ivHead);
								
							}
						} catch (JSONException e) {
							ToastUtils.showShort(getActivity(),
									R.string.Server_exception);
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						// getActivity() returns null if the fragment was detached before the reply
						// arrived; ToastUtils then shows nothing.
						ToastUtils.showShort(getActivity(), "load Fail!");
					}
				});
	}

	/**
	 * Fills the name and amount from the first element of "data". Both "false" and any other
	 * "result" value show the server's "data" text.
	 */
	private void getData(View view) {
		AsyncHttpClient clientGetInfo = new AsyncHttpClient();
		RequestParams paramsGetInfo = new RequestParams();
		paramsGetInfo.add("action", "getPerXinXi");
		paramsGetInfo.add("userId",
				PreferenceUtils.getString(getActivity(), "userid"));
		List<String> listCode = Untils.getScret(PreferenceUtils.getString(
				getActivity(), "keyvalue"));
		paramsGetInfo.add("secretOne", listCode.get(0));
		paramsGetInfo.add("secretTwo", listCode.get(1));

		clientGetInfo.post(NetUtils.URL, paramsGetInfo,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String result = new String(arg2);
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.get("result").equals("true")) {
								JSONObject jsonData = (JSONObject) ((JSONArray) jsonObject
										.get("data")).get(0);
								tvName.setText(jsonData.getString("userName"));
								// The "limit" value is shown exactly as the server sends it, with
								// no number formatting.
								tvAmount.setText(jsonData.getString("limit"));
							} else if (jsonObject.get("result")
									.equals("false")) {

								ToastUtils.showShort(
										getActivity(),
										jsonObject.get("data").toString());
							} else {

								ToastUtils.showShort(
										getActivity(),
										jsonObject.get("data").toString());
							}
						} catch (JSONException e) {
							ToastUtils.showShort(getActivity(),
									R.string.Server_exception);
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						ToastUtils.showShort(getActivity(), "load Fail!");
					}
				});
	}

	private void initOnClick(View view) {
		pRlPersonalOrders.setOnClickListener(this);
		pRlPersonalInfo.setOnClickListener(this);
		pRlPersonalAddress.setOnClickListener(this);
		pRlPersonalVersionCode.setOnClickListener(this);
		pRlAmount.setOnClickListener(this);
		pRlIncreaseAmount.setOnClickListener(this);
		pRlAboutus.setOnClickListener(this);
		pRlBg.setOnClickListener(this);
	}

	/**
	 * Looks up every view that initOnClick and onResume use. It must run before both, which
	 * onCreateView guarantees.
	 */
	private void initUI(View view) {
		pRlPersonalOrders = (PercentRelativeLayout) view
				.findViewById(R.id.pRlPersonalOrders);
		pRlBg = (PercentRelativeLayout) view
				.findViewById(R.id.pRlBg);
		pRlPersonalInfo = (PercentRelativeLayout) view
				.findViewById(R.id.pRlPersonalInfo);
		pRlPersonalAddress = (PercentRelativeLayout) view
				.findViewById(R.id.pRlPersonalAddress);
		pRlPersonalVersionCode = (PercentRelativeLayout) view.findViewById(R.id.pRlPersonalVersionCode);
		pRlAmount = (PercentRelativeLayout) view.findViewById(R.id.pRlAmount);
		pRlIncreaseAmount = (PercentRelativeLayout) view
				.findViewById(R.id.pRlIncreaseAmount);
		pRlAboutus = (PercentRelativeLayout) view.findViewById(R.id.pRlAboutus);
		tvName = (TextView) view.findViewById(R.id.tvName);
		tvAmount = (TextView) view.findViewById(R.id.tvAmount);

		ivHead = (CircleImageView) view.findViewById(R.id.ivHead);

		// Gives the round avatar a white border 5 units wide; it is set once here and never
		// changed.
		ivHead.setBorderWidth(5);
		ivHead.setBorderColor(getResources().getColor(R.color.white));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The version and about-us rows open their screens whether or not the user is logged in.
		case R.id.pRlPersonalVersionCode:
			 startActivity(new Intent(getActivity(), UpdateActivity.class));
			break;
		// The header background acts only when logged out, sending the user to LoginActivity; when
		// logged in a tap does nothing.
		case R.id.pRlBg:
			if (!PreferenceUtils.getBoolean(getActivity(), "loginState")) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} 
			break;
		// Every other row opens its screen only when logged in, and otherwise opens LoginActivity.
		case R.id.pRlAmount:
			if (!PreferenceUtils.getBoolean(getActivity(), "loginState")) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else {
				startActivity(new Intent(getActivity(),
						AmountHistoryActivity.class));
			}
			break;
		case R.id.pRlIncreaseAmount:
			if (!PreferenceUtils.getBoolean(getActivity(), "loginState")) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else {
				startActivity(new Intent(getActivity(),
						IncreaseAmountActivity.class));
			}
			break;
		case R.id.pRlPersonalOrders:
			if (!PreferenceUtils.getBoolean(getActivity(), "loginState")) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else {
				startActivity(new Intent(getActivity(), MyOrderActivity.class));
			}
			break;
		case R.id.pRlPersonalInfo:
			if (!PreferenceUtils.getBoolean(getActivity(), "loginState")) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else {
				startActivity(new Intent(getActivity(), PersonalInfoActivity.class));
			}
			break;
		case R.id.pRlPersonalAddress:
			if (!PreferenceUtils.getBoolean(getActivity(), "loginState")) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else {
				startActivity(new Intent(getActivity(), PersonalAddressActivity.class));
			}
			break;
		case R.id.pRlAboutus:
				startActivity(new Intent(getActivity(), AboutUsActivity.class));
			break;
		}
	}
}
