/*
 * Login screen that reads a user id (sent as phone) and a password, posts them with action "login"
 * to NetUtils.URL, and on a "true" result stores the login state, the typed credentials, the
 * returned userId and the keyJM value in preferences before closing. onCreate must call initUI
 * before initOnClick, because the click wiring uses the view fields that initUI fills. Every tap
 * goes through the single onClick, which switches on the view id to go back, log in, or open the
 * register or forgot-password screens. Any other server result, bad JSON or a failed request shows
 * a toast and leaves the screen open.
 */
package com.wt.monthrebate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wt.persentlayout.PercentRelativeLayout;
import com.wt.untils.HttpClientUtils;
import com.wt.untils.NetUtils;
import com.wt.untils.PreferenceUtils;
import com.wt.untils.ToastUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	private PercentRelativeLayout pRlBack;
	private TextView tvRegister;
	private TextView tvForgetpass;
	private TextView tvLogin;
	private EditText etUserId;
	private EditText etPassword;
	/**
	 * Filled on each login tap; the response callback reads these fields when it runs, not a copy
	 * taken at send time.
	 */
	private String mUserName;
	private String mPassword;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置Activity窗口的软键盘模式，软键盘弹出时平移窗口，防止遮盖界面
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_login);
		initUI();
		initOnClick();
	}

	// 初始化界面
	private void initUI() {
		tvRegister = (TextView) findViewById(R.id.tvRegister);
		tvForgetpass = (TextView) findViewById(R.id.tvForgetpass);
		pRlBack = (PercentRelativeLayout) findViewById(R.id.pRlBack);
		tvLogin = (TextView) findViewById(R.id.tvLogin);
		etUserId = (EditText) findViewById(R.id.etUserId);
		etPassword = (EditText) findViewById(R.id.etPassword);
	}

	// 设置点击事件
	private void initOnClick() {
		tvRegister.setOnClickListener(this);
		tvForgetpass.setOnClickListener(this);
		tvLogin.setOnClickListener(this);
		pRlBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// 返回上个界面
		case R.id.pRlBack:
			finish();
			break;
		// 登录请求处理
		case R.id.tvLogin:
			// Both values are trimmed, so input made only of spaces counts as empty and is
			// rejected before any request is sent.
			mUserName = etUserId.getText().toString().trim();
			mPassword = etPassword.getText().toString().trim();
			if (TextUtils.isEmpty(mUserName) || TextUtils.isEmpty(mPassword)) {
				ToastUtils.showShort(getApplicationContext(), "用户名或密码不能为空");
			} else {
				RequestParams paramsLogin = new RequestParams();
				paramsLogin.add("action", "login");
				paramsLogin.add("phone", mUserName);
				paramsLogin.add("pass", mPassword);
				HttpClientUtils.post(NetUtils.URL, paramsLogin,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] bytes) {
								String result = new String(bytes);
								try {
									JSONObject jsonObject = new JSONObject(
											result);
									// result is compared as an object with the string "true", so a
									// JSON boolean true (a Boolean, not a String) falls through to
									// the last else branch.
									if (jsonObject.get("result").equals("true")) {
										// data must be an object holding userId and keyJM;
										// getString throws JSONException if either is missing, and
										// since both reads come before the writes, nothing is
										// stored in that case.
										JSONObject jsonData = (JSONObject) jsonObject
												.get("data");
										String userId = jsonData
												.getString("userId");
										String keyValue = jsonData
												.getString("keyJM");
										// 登录信息写入文件
										PreferenceUtils.putBoolean(
												getApplicationContext(),
												"loginState", true);
										PreferenceUtils.putString(
												getApplicationContext(),
												"username", mUserName);
										PreferenceUtils.putString(
												getApplicationContext(),
												"password", mPassword);
										// userId写入文件
										PreferenceUtils.putString(
												getApplicationContext(),
												"userid", userId);
										// 密匙写入文件
										PreferenceUtils.putString(
												getApplicationContext(),
												"keyvalue", keyValue);
										ToastUtils.showShort(
												getApplicationContext(), "登录成功");
										// The stored userid and keyvalue are what
										// LogisticsActivity later reads to sign its request.
										finish();
									} else if (jsonObject.get("result").equals(
											"false")) {
										// On a refused login the server's data field carries the
										// message shown to the user; the else branch below shows
										// data the same way for any other result value.
										ToastUtils
												.showShort(
														getApplicationContext(),
														jsonObject.get("data")
																.toString());
									} else {
										ToastUtils
												.showShort(
														getApplicationContext(),
														jsonObject.get("data")
																.toString());
									}
								} catch (JSONException e) {
									// Unparseable JSON or a missing result or data key ends here
									// with the generic server-error text.
									ToastUtils.showShort(
											getApplicationContext(),
											R.string.Server_exception);
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] bytes,
									Throwable throwable) {
								// Transport or HTTP errors end here with no retry; the inputs stay
								// in place so the user can tap again.
								ToastUtils.showShort(getApplicationContext(),
										"load Fail!");
							}

							@Override
							public void onFinish() {
							}
						});
			}
			break;
		// 跳转到注册界面
		case R.id.tvRegister:
			intent = new Intent(getApplication(), RegisterActivity.class);
			startActivity(intent);
			break;
		// 跳转到忘记密码界面
		case R.id.tvForgetpass:
			intent = new Intent(getApplication(), ForgetPasswordActivity.class);
			startActivity(intent);
			break;
		}
	}
}
