/*
 * Resets a forgotten password: the user enters a phone number, picks a security question from a
 * popup menu at the bottom of the screen, types the answer and a new password twice, and the form
 * is checked before it is posted to NetUtils.URL with action "czhPassValue". onCreate builds the
 * views and the popup through initUi, then initOnClick routes every clickable view, on the page
 * and in the popup, to the single onClick switch. The chosen question text is kept in mQuestion,
 * which only the question rows of the popup assign and which the submit branch reads. A "true"
 * result sets the "loginState" preference to false and closes the screen, and any other result
 * shows the server's "data" text.
 */
package com.wt.monthrebate;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wt.persentlayout.PercentRelativeLayout;
import com.wt.untils.NetUtils;
import com.wt.untils.PreferenceUtils;
import com.wt.untils.ToastUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 */
public class ForgetPasswordActivity extends Activity implements View.OnClickListener{

	// 控件	
	private TextView btnSure,tvCancle,tvQuestion,tvQuestion01,tvQuestion02,
	tvQuestion03,tvQuestion04,tvQuestion05,tvQuestion06;
	private EditText etPhone,etPassword,etAnswer,etPasswordAgign;
	private PercentRelativeLayout pRlBack,pRlQuestion;
	private PopupWindow pop;
	/**
	 * myView is the dimming overlay shown while the popup is open, so its visibility must follow
	 * the popup's state.
	 */
	private View viewPopwindow,myView;
	// 成员变量
	private String mAnswer = "",mPhone,mPassword,mPasswordAgign,mQuestion = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);  
		// 初始化View
		initUi();
		// 设置监听
		initOnClick();
	
	}

	/**
	 * 设置监听
	 */
	private void initOnClick() {
		btnSure.setOnClickListener(this);
		pRlBack.setOnClickListener(this);
		pRlQuestion.setOnClickListener(this);
		tvCancle.setOnClickListener(this);
		tvQuestion01.setOnClickListener(this);
		tvQuestion02.setOnClickListener(this);
		tvQuestion03.setOnClickListener(this);
		tvQuestion04.setOnClickListener(this);
		tvQuestion05.setOnClickListener(this);
		tvQuestion06.setOnClickListener(this);
	}
	/**
	 * 初始化View
	 */
	private void initUi() {
		pRlBack = (PercentRelativeLayout) findViewById(R.id.pRlBack);
		btnSure = (TextView) findViewById(R.id.btnSure);
		etPhone = (EditText) findViewById(R.id.etPhone);
		etAnswer = (EditText) findViewById(R.id.etAnswer);
		etPassword = (EditText) findViewById(R.id.etPassword);
		etPasswordAgign = (EditText) findViewById(R.id.etPasswordAgign);
		pRlQuestion = (PercentRelativeLayout) findViewById(R.id.pRlQuestion);
		tvQuestion = (TextView) findViewById(R.id.tvQuestion);
		myView = findViewById(R.id.myView);
		
		// The popup content is inflated with no parent, so its rows are looked up in viewPopwindow
		// and not in the activity layout.
		viewPopwindow = LayoutInflater.from(getApplicationContext()).inflate(R.layout.menu_question, null);
		tvCancle = (TextView) viewPopwindow.findViewById(R.id.tvCancle);
		tvQuestion01 = (TextView) viewPopwindow.findViewById(R.id.tvQuestion01);
		tvQuestion02 = (TextView) viewPopwindow.findViewById(R.id.tvQuestion02);
		tvQuestion03 = (TextView) viewPopwindow.findViewById(R.id.tvQuestion03);
		tvQuestion04 = (TextView) viewPopwindow.findViewById(R.id.tvQuestion04);
		tvQuestion05 = (TextView) viewPopwindow.findViewById(R.id.tvQuestion05);
		tvQuestion06 = (TextView) viewPopwindow.findViewById(R.id.tvQuestion06);
		// 设置viewPopwindow在触摸模式下可获取焦点
		viewPopwindow.setFocusableInTouchMode(true);
		// 实例化弹出窗口
		pop = new PopupWindow(viewPopwindow, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, true);
		// 设置动画
		pop.setAnimationStyle(R.style.MenuAnimationFade);
		// 设置弹出窗口focusable
		pop.setFocusable(true);
		// 设置点击窗口外边窗口消失
		pop.setOutsideTouchable(true);
		// 点击外边或返回键关闭窗口时，遮罩一起隐藏
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Closes by an outside tap or by Back land here, and they hide the overlay that
				// changePopupWindowState would otherwise hide.
				myView.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// One switch serves the back button, the question picker, the submit button and the popup
		// rows, which all share this activity as their listener.
		switch (v.getId()) {
		case R.id.pRlBack:
			finish();
			break;
		case R.id.pRlQuestion:
			changePopupWindowState();
			break;
		case R.id.btnSure:
			// Every field is read and trimmed again on each submit, so surrounding spaces never
			// count toward the length checks below.
			mPhone = etPhone.getText().toString().trim();
			mPassword = etPassword.getText().toString().trim();
			mPasswordAgign = etPasswordAgign.getText().toString().trim();
			mAnswer = etAnswer.getText().toString().trim();
			// The checks run in this order, and the first one that fails shows its toast and
			// returns without sending a request.
			if(!NetUtils.isNetworkAvailable(getApplicationContext())){
				ToastUtils.showShort(getApplicationContext(), R.string.HTTP_ERROR);
				return ;
			}
			else if(mPhone.length() < 11){
				// Only the length is checked here: "1381234567" has 10 characters and fails, while
				// any entry of 11 or more characters passes, whatever it contains.
				ToastUtils.showShort(getApplicationContext(), "手机号填写错误");
				return ;
			}else if(TextUtils.isEmpty(mQuestion)){
				// mQuestion starts as "" and is only filled when a popup row is tapped, so this
				// fires until the user picks a question.
				ToastUtils.showShort(getApplicationContext(), "请选择问题");
				return ;
			}else if(TextUtils.isEmpty(mAnswer)){
				ToastUtils.showShort(getApplicationContext(), "请填写答案");
				return ;
			}else if(mPassword.length() < 6){
				// The length is taken after trimming, so "12345 " counts as 5 characters and is
				// rejected.
				ToastUtils.showShort(getApplicationContext(), "密码数小于6位，请重新填写");
				return ;
			}else if(!mPassword.equals(mPasswordAgign)){
				// The two trimmed entries must match exactly, including letter case.
				ToastUtils.showShort(getApplicationContext(), "两次输入密码不相等，请重新填写");
				return ;
			}else{
				AsyncHttpClient clientResetPass = new AsyncHttpClient();
				RequestParams paramsResetPass = new RequestParams();
				// The trimmed question text goes as "tswt", the answer as "tsda" and the new
				// password as "newpass", next to the phone number.
				paramsResetPass.add("action", "czhPassValue");  
				paramsResetPass.add("phone", mPhone);
				paramsResetPass.add("tswt", mQuestion);
				paramsResetPass.add("tsda", mAnswer);
				paramsResetPass.add("newpass", mPassword);
				
				clientResetPass.post(NetUtils.URL, paramsResetPass, new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
								// The body is decoded with the platform's default charset.
								String result = new String(bytes);
								try {
									// A body that is not JSON, or one without a "result" or "data"
									// key, throws a JSONException, which the catch below turns
									// into a Server_exception toast.
									JSONObject jsonObject = new JSONObject(result);
									// The server reports status as the string "true" or "false"
									// under "result". Any value other than "true" shows "data"
									// as the message.
									if (jsonObject.get("result").equals("true")) {
										ToastUtils.showShort(getApplicationContext(), "重置密码成功");
										// The stored "loginState" flag is set to false before the
										// screen closes.
										PreferenceUtils.putBoolean(getApplicationContext(), "loginState", false);
										finish();
									}else if(jsonObject.get("result").equals("false")){
										ToastUtils.showShort(getApplicationContext(),jsonObject.get("data").toString());
									} else {
										ToastUtils.showShort(getApplicationContext(),
												jsonObject.get("data").toString());
									}
								} catch (JSONException e) {
									ToastUtils.showShort(getApplicationContext(), R.string.Server_exception);
									e.printStackTrace();
								}

							}

							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
								// Network or HTTP failures only show a toast, so the screen stays
								// open with what the user typed.
								Toast.makeText(getApplicationContext(), "load Fail!",Toast.LENGTH_LONG).show();
							}
						});
			}
			break;
		// Cancel can only be tapped while the popup is showing, so toggling here always closes it.
		case R.id.tvCancle:
			changePopupWindowState();
			break;
		// Each row closes the popup first, then stores and shows its trimmed text, and clears the
		// answer box because any earlier answer belonged to another question.
		case R.id.tvQuestion01:
			changePopupWindowState();
			mQuestion = tvQuestion01.getText().toString().trim();
			tvQuestion.setText(mQuestion);
			etAnswer.setText("");
			break;
		case R.id.tvQuestion02:
			changePopupWindowState();
			mQuestion = tvQuestion02.getText().toString().trim();
			tvQuestion.setText(mQuestion);
			etAnswer.setText("");
			break;
		case R.id.tvQuestion03:
			changePopupWindowState();
			mQuestion = tvQuestion03.getText().toString().trim();
			tvQuestion.setText(mQuestion);
			etAnswer.setText("");
			break;
		case R.id.tvQuestion04:
			changePopupWindowState();
			mQuestion = tvQuestion04.getText().toString().trim();
			tvQuestion.setText(mQuestion);
			etAnswer.setText("");
			break;
		case R.id.tvQuestion05:
			changePopupWindowState();
			mQuestion = tvQuestion05.getText().toString().trim();
			tvQuestion.setText(mQuestion);
			etAnswer.setText("");
			break;
		case R.id.tvQuestion06:
			changePopupWindowState();
			mQuestion = tvQuestion06.getText().toString().trim();
			tvQuestion.setText(mQuestion);
			etAnswer.setText("");
			break;
		default:
			break;
		}
	}
	
	/**
	 * The popup and the myView overlay are always toggled together here; a close by an outside tap
	 * or Back hides myView through the dismiss listener.
	 */
	private void changePopupWindowState() {
		// 改变弹出窗口状态
		if (pop.isShowing()) {
			pop.dismiss();
			myView.setVisibility(View.GONE);
		} else {
			// pRlBack only supplies the window to attach to, and Gravity.BOTTOM with zero offsets
			// puts the popup at the bottom edge.
			pop.showAtLocation(pRlBack, Gravity.BOTTOM, 0, 0);
			myView.setVisibility(View.VISIBLE);
		}
	}
}
