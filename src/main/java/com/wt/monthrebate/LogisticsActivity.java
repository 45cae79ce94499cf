/*
 * Shows the shipping record for one order: the order id comes from the launching Intent's
 * "orderId" extra, and one POST with action "getWuLiu" fetches the carrier, recipient and dispatch
 * details. The request is signed with the userid and keyvalue that LoginActivity stored in
 * preferences, with keyvalue passed through Untils.getScret and its first two entries sent as
 * secretOne and secretTwo. onCreate calls initUI before getData, so the TextView fields exist when
 * the asynchronous response fills them. Carrier number and name, order number and dispatch time
 * show "***" when empty, while the recipient fields are shown as received.
 */
package com.wt.monthrebate;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wt.persentlayout.PercentRelativeLayout;
import com.wt.untils.NetUtils;
import com.wt.untils.PreferenceUtils;
import com.wt.untils.ToastUtils;
import com.wt.untils.Untils;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物流记录
 */
public class LogisticsActivity extends Activity implements View.OnClickListener {
	private PercentRelativeLayout pRlBack;
	private TextView tvLogisNum;
	private TextView tvLogisName;
	private TextView tvName;
	private TextView tvTel;
	private TextView tvCode;
	private TextView tvAddress;
	private TextView tvOrderNum;
	private TextView tvTime;
	/**
	 * Null when the launching Intent carries no "orderId" extra.
	 */
	private String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics);
		initUI();
		// The request goes out before the back button is wired; the response arrives later and
		// fills the views.
		getData();
		initOnClick();
	}

	// 获取数据
	private void getData() {
		// 获取订单号
		orderId = getIntent().getStringExtra("orderId");
		// 获取该订单的物流记录
		AsyncHttpClient clientGetInfo = new AsyncHttpClient();
		RequestParams paramsGetInfo = new RequestParams();
		paramsGetInfo.add("action", "getWuLiu");
		paramsGetInfo.add("userId", PreferenceUtils.getString(
				getApplicationContext(), "userid"));
		// listCode needs at least two entries, since get(0) and get(1) throw
		// IndexOutOfBoundsException otherwise and nothing here catches it.
		List<String> listCode = Untils.getScret(PreferenceUtils.getString(
				getApplicationContext(), "keyvalue"));
		paramsGetInfo.add("secretOne", listCode.get(0));
		paramsGetInfo.add("secretTwo", listCode.get(1));
		paramsGetInfo.add("orderId", orderId);
		// A new AsyncHttpClient is built for each call and posts to the same NetUtils.URL as
		// login.
		clientGetInfo.post(NetUtils.URL, paramsGetInfo,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] bytes) {
						String result = new String(bytes);
						try {
							JSONObject jsonObject = new JSONObject(result);
							// Same string comparison as in login: only the text "true" counts as
							// success.
							if (jsonObject.get("result").equals("true")) {
								JSONObject jsonData = (JSONObject) jsonObject
										.get("data");
								// 物流编号、物流名称判空
								if (TextUtils.isEmpty(jsonData
										.getString("wlNum"))) {
									tvLogisNum.setText("***");
								} else {
									tvLogisNum.setText(jsonData
											.getString("wlNum"));
								}
								if (TextUtils.isEmpty(jsonData
										.getString("wlName"))) {
									tvLogisName.setText("***");
								} else {
									tvLogisName.setText(jsonData
											.getString("wlName"));
								}
								// 收货人姓名
								tvName.setText(jsonData.getString("shrName"));
								// 收货人手机
								tvTel.setText(jsonData.getString("shrPhone"));
								// 收货人邮编
								tvCode.setText(jsonData.getString("shrYouBian"));
								// 收货人地址
								tvAddress.setText(jsonData
										.getString("shrAddress"));
								// 订单编号判空
								if (TextUtils.isEmpty(jsonData
										.getString("orderNum"))) {
									tvOrderNum.setText("***");
								} else {
									tvOrderNum.setText(jsonData
											.getString("orderNum"));
								}

								// 发货时间判空
								if (TextUtils
										.isEmpty(jsonData.getString("fHTime"))) {
									tvTime.setText("***");
								} else {
									tvTime.setText(jsonData
											.getString("fHTime"));
								}

							} else if (jsonObject.get("result").equals("false")) {
								// data is shown as the error message for "false" and, in the else
								// branch, for any other result value.
								ToastUtils.showShort(getApplicationContext(),
										jsonObject.get("data").toString());
							} else {
								ToastUtils.showShort(getApplicationContext(),
										jsonObject.get("data").toString());
							}
						} catch (JSONException e) {
							// Views filled before the exception keep their new text, and the rest
							// keep their layout text.
							ToastUtils.showShort(getApplicationContext(),
									R.string.Server_exception);
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] bytes, Throwable throwable) {
						// A long Toast is made here directly rather than through ToastUtils.
						Toast.makeText(getApplicationContext(), "load Fail!",
								Toast.LENGTH_LONG).show();
					}
				});
	}

	// 设置点击事件
	private void initOnClick() {
		pRlBack.setOnClickListener(this);
	}

	// 初始化控件对象
	private void initUI() {
		pRlBack = (PercentRelativeLayout) findViewById(R.id.pRlBack);
		tvLogisNum = (TextView) findViewById(R.id.tvLogisNum);
		tvLogisName = (TextView) findViewById(R.id.tvLogisName);
		tvName = (TextView) findViewById(R.id.tvName);
		tvTel = (TextView) findViewById(R.id.tvTel);
		tvCode = (TextView) findViewById(R.id.tvCode);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvOrderNum = (TextView) findViewById(R.id.tvOrderNum);
		tvTime = (TextView) findViewById(R.id.tvTime);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.pRlBack:
			// Closing returns to the screen that opened this one.
			finish();
			break;
		}
	}
}
