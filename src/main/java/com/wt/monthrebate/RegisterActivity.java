/*
 * Lets a user register an account: the screen collects phone, nickname, password twice, invitation
 * code, a sex choice and a security question with its answer, then posts them to the server. One
 * onClick handles every clickable view, including the options inside a bottom popup that lists the
 * questions; choosing one fills the question label and clears the answer. Sex and question choices
 * are kept in mSex and mQuestion until submit, when the text fields are read, checked in a fixed
 * order and sent with AsyncHttpClient; a true result closes the screen, anything else shows a
 * toast. initUi must run before initOnClick, because initOnClick registers listeners on the views
 * initUi looks up.
 */
package com.wt.monthrebate;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.wt.persentlayout.PercentRelativeLayout;
import com.wt.untils.NetUtils;
import com.wt.untils.ToastUtils;
import com.wt.widget.ContainsEmojiEditText;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {
    
	private EditText etPhone;
	private ContainsEmojiEditText etUserName;
	private EditText etPassword;
	private EditText etPasswordAgign;
	private EditText etInvitationCode;
	private TextView btnAchieve;
	private PercentRelativeLayout pRlBack;
	private PercentRelativeLayout pRlMen;
	private PercentRelativeLayout pRlWomen;
	private ImageView ivMen;
	private ImageView ivWomen;
	private PercentRelativeLayout pRlQuestion;
	private TextView tvQuestion;
	private EditText etAnswer;
	private PopupWindow pop;
	private View viewPopwindow;
	private TextView tvCancle;
	private TextView tvQuestion01;
	private TextView tvQuestion02;
	private TextView tvQuestion03;
	private TextView tvQuestion04;
	private TextView tvQuestion05;
	private TextView tvQuestion06;
	/**
	 * Holds the trimmed answer read at submit time; an empty value fails check 7.
	 */
	private String mAnswer = "";
	/**
	 * Stays empty until a popup option is tapped, and the empty string is what blocks submission
	 * at check 6.
	 */
	private String mQuestion = ""; 
	/**
	 * Gender code sent to the server: "0" when the men row is picked, "1" for women, set only in
	 * selectSex; it starts at "0", matching the default pick made in onCreate.
	 */
	private String mSex = "0";
	private String mPhone;
	private String mUserName;
	private String mPassword;
	private String mPasswordAgign;
	private String mInvitationCode;
	/**
	 * Shown only while the question popup is open and hidden whenever it closes.
	 */
	private View myView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		initUi();
			
		initOnClick();

		reseatSex();
		
		// Starts with the men option marked, so mSex stays "0" unless the user taps the women row.
		selectSex(0);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Puts the unpicked image on both sex icons; selectSex calls it first, so at most one icon
	 * shows as picked.
	 */
	private void reseatSex() {
		Picasso.with(getApplicationContext()).load(R.drawable.sex_none).into(ivMen);
		Picasso.with(getApplicationContext()).load(R.drawable.sex_none).into(ivWomen);
	}

	private void initOnClick() {
		btnAchieve.setOnClickListener(this);
		pRlBack.setOnClickListener(this);
		pRlMen.setOnClickListener(this);
		pRlWomen.setOnClickListener(this);
		pRlQuestion.setOnClickListener(this);
		tvCancle.setOnClickListener(this);
		tvQuestion01.setOnClickListener(this);
		tvQuestion02.setOnClickListener(this);
		tvQuestion03.setOnClickListener(this);
		tvQuestion04.setOnClickListener(this);
		tvQuestion05.setOnClickListener(this);
		tvQuestion06.setOnClickListener(this);
	}

	private void initUi() {
		etPhone = (EditText) findViewById(R.id.etPhone);
		etUserName = (ContainsEmojiEditText) findViewById(R.id.etUserName);
		etPassword = (EditText) findViewById(R.id.etPassword);
		etPasswordAgign = (EditText) findViewById(R.id.etPasswordAgign);
		etInvitationCode = (EditText) findViewById(R.id.etInvitationCode);
		btnAchieve = (TextView) findViewById(R.id.btnAchieve);
		pRlQuestion = (PercentRelativeLayout) findViewById(R.id.pRlQuestion);
		pRlBack = (PercentRelativeLayout) findViewById(R.id.pRlBack);
		pRlMen = (PercentRelativeLayout) findViewById(R.id.pRlMen);
		pRlWomen = (PercentRelativeLayout) findViewById(R.id.pRlWomen);
		ivMen = (ImageView) findViewById(R.id.ivMen);
		ivWomen = (ImageView) findViewById(R.id.ivWomen);
		etAnswer = (EditText) findViewById (R.id.etAnswer);
		tvQuestion = (TextView) findViewById(R.id.tvQuestion);
		myView = findViewById(R.id.myView);

		// Inflated with no parent because the PopupWindow below supplies the width and height; the
		// option views are looked up in this tree, not in the activity layout.
		viewPopwindow = LayoutInflater.from(getApplicationContext()).inflate(R.layout.menu_question, null);
		     
		tvCancle = (TextView) viewPopwindow.findViewById(R.id.tvCancle);
		tvQuestion01 = (TextView) viewPopwindow.findViewById(R.id.tvQuestion01);
		tvQuestion02 = (TextView) viewPopwindow.findViewById(R.id.tvQuestion02);
		tvQuestion03 = (TextView) viewPopwindow.findViewById(R.id.tvQuestion03);
		tvQuestion04 = (TextView) viewPopwindow.findViewById(R.id.tvQuestion04);
		tvQuestion05 = (TextView) viewPopwindow.findViewById(R.id.tvQuestion05);
		tvQuestion06 = (TextView) viewPopwindow.findViewById(R.id.tvQuestion06);
		
		viewPopwindow.setFocusableInTouchMode(true); 
		// The focusable flag lets the popup take key input and, with outside touches enabled, lets
		// a tap outside or Back close it; such a close does not go through changePopupWindowState,
		// so the dismiss listener hides myView.
		pop = new PopupWindow(viewPopwindow, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop.setAnimationStyle(R.style.MenuAnimationFade);
	    pop.setFocusable(true);
	    pop.setOutsideTouchable(true);
	    pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
	    	@Override
	    	public void onDismiss() {
	    		myView.setVisibility(View.GONE);
	    	}
	    });
	}
    
	/**
	 * Toggles the question popup together with myView, keeping the two visible or hidden as a
	 * pair; a close from outside hides myView through the dismiss listener.
	 */
	private void changePopupWindowState(){
		if(pop.isShowing()) {
			pop.dismiss();
			myView.setVisibility(View.GONE);
		}else {
			// pRlBack serves only as the anchor that gives the popup a window; Gravity.BOTTOM with
			// zero offsets places the popup at the bottom of the screen.
			pop.showAtLocation(pRlBack, Gravity.BOTTOM, 0, 0);
			myView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pRlBack:
			RegisterActivity.this.finish();
			break;
		case R.id.pRlQuestion:
			changePopupWindowState();
			break;
			case R.id.tvCancle:
				changePopupWindowState();
				break;
			// Each option closes the popup, which is showing when tapped, stores its trimmed text
			// as the question, shows it and clears the answer, so an answer typed for an earlier
			// question is not sent with the new one.
			case R.id.tvQuestion01:
				changePopupWindowState();
				mQuestion =tvQuestion01.getText().toString().trim(); //拿到问题
				tvQuestion.setText(mQuestion);
				etAnswer.setText("");
				break;
			case R.id.tvQuestion02:
				changePopupWindowState();
				mQuestion =tvQuestion02.getText().toString().trim(); //拿到问题
				tvQuestion.setText(mQuestion);
				etAnswer.setText("");
				break;
			case R.id.tvQuestion03:
				changePopupWindowState();
				mQuestion =tvQuestion03.getText().toString().trim(); //拿到问题
				tvQuestion.setText(mQuestion);
				etAnswer.setText("");
				break;
			case R.id.tvQuestion04:
				changePopupWindowState();
				mQuestion =tvQuestion04.getText().toString().trim(); //拿到问题
				tvQuestion.setText(mQuestion);
				etAnswer.setText("");
				break;
			case R.id.tvQuestion05:
				changePopupWindowState();
				mQuestion =tvQuestion05.getText().toString().trim(); //拿到问题
				tvQuestion.setText(mQuestion);
				etAnswer.setText("");
				break;
			case R.id.tvQuestion06:
				changePopupWindowState();
				mQuestion =tvQuestion06.getText().toString().trim(); //拿到问题
				tvQuestion.setText(mQuestion);
				etAnswer.setText("");
				break;
				
		case R.id.pRlMen:
			selectSex(0);
			break;
		case R.id.pRlWomen:
			selectSex(1);
			break;
		case R.id.btnAchieve:  //注册
			//先获取编辑框里的数据
			mPhone = etPhone.getText().toString().trim();
			mUserName = etUserName.getText().toString().trim();
			mPassword = etPassword.getText().toString().trim();
			mPasswordAgign = etPasswordAgign.getText().toString().trim();
			mInvitationCode = etInvitationCode.getText().toString().trim();
			// All values are trimmed, so the checks and the request see them without surrounding
			// spaces; for example a password of " 12345 " has length 5 and fails check 4.
			mAnswer = etAnswer.getText().toString().trim();
		    
			//1.判断网络
			if (!NetUtils.isNetworkAvailable(getApplicationContext())) {
				// Each check shows one toast and returns, so only the first failing rule is
				// reported and no request is sent until all seven pass.
				ToastUtils.showShort(getApplicationContext(), R.string.HTTP_ERROR);
				return;
			}
			//2.判断手机号
			if (mPhone.length() < 11) {
				// Only the length is checked: 10 characters are rejected while any 11 or more
				// pass, digits or not.
				ToastUtils.showShort(getApplicationContext(), "手机号填写错误");
				return;
			}
			//3.判断昵称是否为空
			if (TextUtils.isEmpty(mUserName)) {
				ToastUtils.showShort(getApplicationContext(), "昵称不能为空");
				return;
			}
			//4.判断密码
			if (mPassword.length() < 6) {
				ToastUtils.showShort(getApplicationContext(), "密码数小于6位，请重新填写");
				return;
			}
			//5.两次密码是否一致
			if (!mPassword.equals(mPasswordAgign)) {
				// Both fields were trimmed, so they must match exactly apart from leading and
				// trailing spaces.
				ToastUtils.showShort(getApplicationContext(), "两次输入密码不相等，请重新填写");
				return;
			}
			//6.判断是否选择问题
			if(TextUtils.isEmpty(mQuestion)){
				ToastUtils.showShort(getApplicationContext(), "请选择问题");
				return;
			}
			//7.判断问题答案
			if(TextUtils.isEmpty(mAnswer)){
				ToastUtils.showShort(getApplicationContext(), "请填写答案");
				return;
			}
			
			//8.联网
			    AsyncHttpClient clientRegister = new AsyncHttpClient();
				RequestParams paramsRegister = new RequestParams();
				paramsRegister.add("action", "Register");
				paramsRegister.add("phone", mPhone);
				paramsRegister.add("name", mUserName);
				paramsRegister.add("pass", mPassword);
				paramsRegister.add("inviCode", mInvitationCode);
				paramsRegister.add("gender",mSex);
				paramsRegister.add("tswt", mQuestion);
				paramsRegister.add("tsda", mAnswer);
				// The request is asynchronous: onClick returns at once and the handler below runs
				// later with the server reply.
				clientRegister.post(NetUtils.URL,paramsRegister,new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int i, Header[] headers, byte[] bytes) {
						// Decodes the bytes with the platform default charset.
						String result = new String(bytes);
						try {  //将得到的字符串转化为json
							JSONObject jsonObject = new JSONObject(result);
							// get returns the raw JSON value and equals compares it with the
							// strings "true" and "false"; a missing result or data key throws
							// JSONException and ends in the server-exception toast. Example:
							// {"result":"false","data":"..."} shows the data text and keeps the
							// screen open.
							if(jsonObject.get("result").equals("true")) {
								ToastUtils.showShort(getApplicationContext(), "注册成功");
								RegisterActivity.this.finish();
							}else if(jsonObject.get("result").equals("false")) {
								ToastUtils.showShort(getApplicationContext(), jsonObject.get("data").toString());
							}else {
								ToastUtils.showShort(getApplicationContext(), jsonObject.get("data").toString());
								}
						} catch (JSONException e) {
							ToastUtils.showShort(getApplicationContext(), R.string.Server_exception);
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(int i, Header[] headers, byte[] bytes,
							Throwable throwable) {
						// Called by the library for a failed connection or a non-success HTTP
						// status; the screen stays open so the user can try again.
						Toast.makeText(getApplicationContext(), "load Fail!", Toast.LENGTH_LONG).show();
					}
				});
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * 0 picks men and 1 picks women; any other value does nothing and leaves both mSex and the
	 * icons unchanged.
	 */
	private void selectSex(int i){
		switch (i) {
		case 0:
			reseatSex();
			Picasso.with(getApplicationContext()).load(R.drawable.sex_pick).into(ivMen);
			mSex = "0";
			break;
			
		case 1:		
			reseatSex();
			Picasso.with(getApplicationContext()).load(R.drawable.sex_pick).into(ivWomen);
			mSex = "1";
			break;

		default:
			break;
		}
	}
}
