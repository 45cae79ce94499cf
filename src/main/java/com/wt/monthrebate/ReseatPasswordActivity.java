/*
 * Password change screen. On the confirm tap it reads and trims the three fields, then checks
 * network, non-empty fields, matching new passwords and a minimum length of 6, in that order, and
 * stops at the first failure with a toast. If all pass it posts editPass with the old and new
 * passwords, the user id and two secret values. A "true" result shows the server message, stores
 * false under loginState and closes the screen; any other result only shows the message.
 */
package com.wt.monthrebate;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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

public class ReseatPasswordActivity extends Activity{

	private PercentRelativeLayout pRlBack,pRlCorrect;
	private EditText etLastPassword,etNewPassword,etRepeatPassword;
	/**
	 * Filled from the fields on each confirm tap.
	 */
	private String mLastPassword,mNewPassword,mRepeatPassword;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reseat_password);
		initUI();
		initOnClick();
	}
	private void initOnClick() {
		pRlBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pRlCorrect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Trimming means leading and trailing spaces are never part of the password sent.
				mLastPassword=etLastPassword.getText().toString().trim();
				mNewPassword=etNewPassword.getText().toString().trim();
				mRepeatPassword=etRepeatPassword.getText().toString().trim();
				
					if(!NetUtils.isNetworkAvailable(getApplicationContext())){
						ToastUtils.showShort(getApplicationContext(), R.string.HTTP_ERROR);
			    	}
					else if(TextUtils.isEmpty(mLastPassword)||TextUtils.isEmpty(mNewPassword)||TextUtils.isEmpty(mRepeatPassword)){
						ToastUtils.showShort(getApplicationContext(), "原始密码/新密码不能为空");
					}
					else if(!mNewPassword.equals(mRepeatPassword)){
						ToastUtils.showShort(getApplicationContext(), "两次输入密码不一致，请重新输入");
						// Only the repeat field is cleared on a mismatch; the other two keep their
						// text.
						etRepeatPassword.setText("");
					}
					else if(mNewPassword.length()<6){
						ToastUtils.showShort(getApplicationContext(), "密码数小于6位，请重新填写");
					}
					else{
					AsyncHttpClient clientPassword=new AsyncHttpClient();
					RequestParams paramsPassword=new RequestParams();
					paramsPassword.add("action", "editPass");
					paramsPassword.add("oldPass", mLastPassword);
					paramsPassword.add("newPass", mNewPassword);
					paramsPassword.add("userId", PreferenceUtils.getString(getApplicationContext(), "userid"));
					List<String> listCode = Untils.getScret(PreferenceUtils.getString(getApplicationContext(), "keyvalue"));
					paramsPassword.add("secretOne", listCode.get(0));
					paramsPassword.add("secretTwo", listCode.get(1));
					clientPassword.post(NetUtils.URL, paramsPassword, new AsyncHttpResponseHandler() {
						
						@Override
						public void onSuccess(int i, Header[] headers, byte[] bytes) {
							String result=new String(bytes);
							try {
								JSONObject jsonObject=new JSONObject(result);
								// On success the stored loginState flag is set to false before the
								// screen finishes.
								if(jsonObject.get("result").equals("true")){
									ToastUtils.showShort(getApplicationContext(), jsonObject.get("data").toString());
									PreferenceUtils.putBoolean(getApplicationContext(), "loginState", false);
									finish();
								}
								else if(jsonObject.get("result").equals("false")){
									ToastUtils.showShort(getApplicationContext(), jsonObject.get("data").toString());
								}
								else{
									ToastUtils.showShort(getApplicationContext(), jsonObject.get("data").toString());
								}
							} catch (JSONException e) {
								// Also reached if "result" or "data" is missing from the reply.
								ToastUtils.showShort(getApplicationContext(), R.string.Server_exception);
								e.printStackTrace();
							}
						}
						
						@Override
						public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
							Toast.makeText(getApplicationContext(), "load Fail!", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		});
	}
	
	private void initUI() {
			pRlBack=(PercentRelativeLayout) findViewById(R.id.pRlBack);
			pRlCorrect=(PercentRelativeLayout) findViewById(R.id.pRlCorrect);
			etLastPassword=(EditText) findViewById(R.id.etLastPassword);
			etNewPassword=(EditText) findViewById(R.id.etNewPassword);
			etRepeatPassword=(EditText) findViewById(R.id.etRepeatPassword);
	}
}
