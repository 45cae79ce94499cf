/*
 * Shows and edits the logged-in user's profile: display name, gender, invitation code and head
 * picture. On every resume it checks the stored loginState flag, and either sends the user to
 * LoginActivity or fires two asynchronous POSTs to NetUtils.URL that fill the text views and load
 * the picture. Every request carries the stored userid plus the first two entries of the list
 * Untils.getScret builds from the stored keyvalue. Each reply is parsed as JSON whose "result"
 * field decides between updating views and toasting "data". onClick edits name or gender through
 * dialogs that post changes, opens the password and head-picture screens, or clears the login flag
 * on quit.
 */
package com.wt.monthrebate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * Registers itself as the click listener for every row, so all taps arrive in onClick and are told
 * apart by view id.
 */
public class PersonalInfoActivity extends Activity implements OnClickListener {

	private PercentRelativeLayout pRlBack;

	private PercentRelativeLayout pRlReseatPassword;

	private TextView btnQuit;

	private PercentRelativeLayout pRlUserName;

	private TextView tvUserName;

	/**
	 * Second display of the user name; it is set together with tvUserName on load and after a
	 * rename.
	 */
	private TextView tvUserNameTop;

	private PercentRelativeLayout pRlSex;

	/**
	 * Its text is also read back when the gender dialog opens, to choose which option gets the
	 * tick image.
	 */
	private TextView tvSex;

	private TextView tvInvitationCode;

	private CircleImageView ivHead;

	private PercentRelativeLayout pRlReseatHead;

	/**
	 * Relative path from the last successful getPerPic reply; it is appended to NetUtils.URLPIC to
	 * form the image address.
	 */
	private String picUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initUI looks views up, and initUI must run before
		// initOnClick, which would otherwise call setOnClickListener on null fields.
		setContentView(R.layout.activity_personal_info);

		initUI();
		initOnClick();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from ReseatPasswordActivity or
		// ReseatHeadportraitActivity reloads the profile and picture; when logged out, finish()
		// drops this screen so Back does not come back to it.
		if (!PreferenceUtils.getBoolean(getApplicationContext(), "loginState")) {
			startActivity(new Intent(getApplicationContext(), LoginActivity.class));
			finish();
		}else{
			getData();
			getImageHead();
		}
	}

	/**
	 * Posts action getPerPic and, on a "true" result, loads the first element of the "data"
	 * array's picUrl into ivHead through Picasso.
	 */
	private void getImageHead() {
		AsyncHttpClient clientGetHead = new AsyncHttpClient();
		RequestParams paramsGetHead = new RequestParams();
		paramsGetHead.add("action", "getPerPic");
		paramsGetHead.add("userId", PreferenceUtils.getString( getApplicationContext(), "userid"));
		// getScret must return at least two entries, since indexes 0 and 1 are read
		// unconditionally.
		List<String> listCode = Untils.getScret(PreferenceUtils.getString( getApplicationContext(), "keyvalue"));
		paramsGetHead.add("secretOne", listCode.get(0));
		paramsGetHead.add("secretTwo", listCode.get(1));
		
		clientGetHead.post(NetUtils.URL, paramsGetHead, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				// Decodes the body with the platform default charset before JSON parsing.
				String result = new String(bytes);
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Matches only when "result" is the JSON string "true"; a boolean true is not
					// equal to the String and falls to the toast branches.
					if (jsonObject.get("result").equals("true")) {
						JSONArray jsonArray = (JSONArray) jsonObject.get("data");
						JSONObject jsonData = (JSONObject) jsonArray.get(0);
						
						picUrl = jsonData.getString("picUrl");
						// Shows personal_head while loading and again if the download fails.
						Picasso.with(getApplicationContext()).load(NetUtils.URLPIC + picUrl).placeholder(R.drawable.personal_head).error(R.drawable.personal_head).into(ivHead);
						
						
					}else if(jsonObject.get("result").equals("false")){
						// Any result other than "true" shows the "data" value as a short toast;
						// both branches do the same.
						ToastUtils.showShort(getApplicationContext(), jsonObject.get("data").toString());
					}else {
						ToastUtils.showShort(getApplicationContext(),jsonObject.get("data").toString());
					}
				} catch (JSONException e) {
					// A body that is not JSON, or lacks "result", "data" or picUrl, ends here with
					// the Server_exception message.
					ToastUtils.showShort(getApplicationContext(),R.string.Server_exception);
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes,
					Throwable throwable) {
				// Called for network errors and non-success status codes.
				Toast.makeText(getApplicationContext(), "load Fail!", Toast.LENGTH_LONG).show();

			}
		});
		
	}

	/**
	 * Posts action getPerXinXi and, on a "true" result, copies userName, gender and yqCode from
	 * the first element of "data" into the views.
	 */
	private void getData() {
		AsyncHttpClient clientGetInfo = new AsyncHttpClient();
		RequestParams paramsGetInfo = new RequestParams();
		paramsGetInfo.add("action", "getPerXinXi");
		paramsGetInfo.add("userId", PreferenceUtils.getString( getApplicationContext(), "userid"));
		List<String> listCode = Untils.getScret(PreferenceUtils.getString( getApplicationContext(), "keyvalue"));
		paramsGetInfo.add("secretOne", listCode.get(0));
		paramsGetInfo.add("secretTwo", listCode.get(1));
		
		clientGetInfo.post(NetUtils.URL, paramsGetInfo, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				String result = new String(bytes);
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.get("result").equals("true")) {
						JSONArray jsonArray = (JSONArray) jsonObject.get("data");
						JSONObject jsonData = (JSONObject) jsonArray.get(0);
						
						tvUserNameTop.setText(jsonData.getString("userName"));
						tvUserName.setText(jsonData.getString("userName"));
						// "0" shows 男 and any other value shows 女; this matches the newGender
						// values the gender dialog sends, "0" from the boy row and "1" from the
						// girl row.
						if (jsonData.getString("gender").equals("0")) {
							tvSex.setText("男");
						}else {
							tvSex.setText("女");
						}
						tvInvitationCode.setText(jsonData.getString("yqCode"));
					}else if(jsonObject.get("result").equals("false")){
						ToastUtils.showShort(getApplicationContext(), jsonObject.get("data").toString());
					}else {
						ToastUtils.showShort(getApplicationContext(),jsonObject.get("data").toString());
					}
				} catch (JSONException e) {
					ToastUtils.showShort(getApplicationContext(),R.string.Server_exception);
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes,
					Throwable throwable) {
				Toast.makeText(getApplicationContext(), "load Fail!", Toast.LENGTH_LONG).show();

			}
		});
		
	}

	private void initOnClick() {
		pRlBack.setOnClickListener(this);
		pRlReseatPassword.setOnClickListener(this);
		btnQuit.setOnClickListener(this);
		pRlUserName.setOnClickListener(this);
		pRlSex.setOnClickListener(this);
		pRlReseatHead.setOnClickListener(this);
		
	}

	private void initUI() {
		tvUserName = (TextView) findViewById(R.id.tvUserName);
		tvUserNameTop = (TextView) findViewById(R.id.tvUserNameTop);
		tvSex = (TextView) findViewById(R.id.tvSex);
		tvInvitationCode = (TextView) findViewById(R.id.tvInvitationCode);
		btnQuit = (TextView) findViewById(R.id.btnQuit);
		pRlBack = (PercentRelativeLayout) findViewById(R.id.pRlBack);
		pRlReseatPassword = (PercentRelativeLayout) findViewById(R.id.pRlReseatPassword);
		pRlReseatHead = (PercentRelativeLayout) findViewById(R.id.pRlReseatHead);
		pRlUserName = (PercentRelativeLayout) findViewById(R.id.pRlUserName);
		pRlSex = (PercentRelativeLayout) findViewById(R.id.pRlSex);
		ivHead = (CircleImageView) findViewById(R.id.ivHead);
		// The head image gets a white ring of width 5 as CircleImageView draws it.
		ivHead.setBorderWidth(5);
		ivHead.setBorderColor(getResources().getColor(R.color.white));
	}

	@Override
	public void onClick(View v) {
		// Views not listed fall to default and do nothing.
		switch (v.getId()) {

		case R.id.pRlBack:
			finish();
			break;
		case R.id.pRlReseatPassword:
			startActivity(new Intent(getApplicationContext(),ReseatPasswordActivity.class));
			break;
		case R.id.pRlUserName:
			// A fresh dialog is built on every tap, and the inner listeners reach it and its
			// EditText through these final locals.
			final Dialog dialog_name = new Dialog(this,R.style.MyDialog);
			dialog_name.setContentView(R.layout.dialog_reseatname);
			
			final EditText etDialogName = (EditText) dialog_name.findViewById(R.id.etDialogName);
			Button btnDailogNSave = (Button) dialog_name.findViewById(R.id.btnDailogSave);
			Button btnDialogNCancle = (Button) dialog_name.findViewById(R.id.btnDialogCancle);
			ImageView ivDialogNDelete = (ImageView) dialog_name.findViewById(R.id.ivDialogDelete);
			// Prefills the field with the name currently shown, so Save without edits resends the
			// same name.
			etDialogName.setText(tvUserName.getText().toString());
			
			ivDialogNDelete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Clears the field only; nothing is sent until Save.
					etDialogName.setText("");
				}
			});
			
			btnDailogNSave.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Blank or whitespace-only input sends nothing, yet the untrimmed text is what
					// gets sent, so "  Ann " is posted with its spaces.
					if (!TextUtils.isEmpty(etDialogName.getText().toString().trim())) {
						AsyncHttpClient clientReseatName = new AsyncHttpClient();
						RequestParams paramsReseatName = new RequestParams();
						paramsReseatName.add("action", "editNCh");
						paramsReseatName.add("newNCh",etDialogName.getText().toString());
						paramsReseatName.add("userId", PreferenceUtils.getString( getApplicationContext(), "userid"));
						List<String> listCode = Untils.getScret(PreferenceUtils.getString( getApplicationContext(), "keyvalue"));
						paramsReseatName.add("secretOne", listCode.get(0));
						paramsReseatName.add("secretTwo", listCode.get(1));
						
						clientReseatName.post(NetUtils.URL, paramsReseatName, new AsyncHttpResponseHandler() {
							
							@Override
							public void onSuccess(int i, Header[] headers, byte[] bytes) {
								String result = new String(bytes);
								try {
									JSONObject jsonObject = new JSONObject(result);
									if (jsonObject.get("result").equals("true")) {
										// The labels change only after the server confirms; the
										// EditText is read at reply time and still holds the
										// submitted text after the dialog closes.
										tvUserName.setText(etDialogName.getText().toString());
										tvUserNameTop.setText(etDialogName.getText().toString());
									}else if(jsonObject.get("result").equals("false")){
										ToastUtils.showShort(getApplicationContext(), jsonObject.get("data").toString());
									}else {
										ToastUtils.showShort(getApplicationContext(),jsonObject.get("data").toString());
									}
								} catch (JSONException e) {
									ToastUtils.showShort(getApplicationContext(),R.string.Server_exception);
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int i, Header[] headers, byte[] bytes,
									Throwable throwable) {
								Toast.makeText(getApplicationContext(), "load Fail!", Toast.LENGTH_LONG).show();

							}
						});
						
					}
					// Dismisses right after the request is queued, or at once for empty input;
					// success or failure shows up later as label changes or toasts.
					dialog_name.dismiss();
				}
			});
			
			btnDialogNCancle.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog_name.dismiss();
				}
			});
			dialog_name.show();
			break;
			
		case R.id.pRlSex:
			
			final Dialog dialog_sex = new Dialog(this,R.style.MyDialog);
			dialog_sex.setContentView(R.layout.dialog_sexchoice);
			
			PercentRelativeLayout pRlSexBoy = (PercentRelativeLayout) dialog_sex.findViewById(R.id.pRlSexBoy);
			PercentRelativeLayout pRlSexGirl = (PercentRelativeLayout) dialog_sex.findViewById(R.id.pRlSexGirl);
			final ImageView ivSexBoy = (ImageView) dialog_sex.findViewById(R.id.ivSexBoy);
			final ImageView ivSexGirl = (ImageView) dialog_sex.findViewById(R.id.ivSexGirl);
			
			// Ticks the boy row when the label is 男 and the girl row otherwise, including when
			// getData has not yet filled the label.
			if (tvSex.getText().equals("男")) {
				Picasso.with(getApplicationContext()).load(R.drawable.address_pick).into(ivSexBoy);
			}else {
				Picasso.with(getApplicationContext()).load(R.drawable.address_pick).into(ivSexGirl);
			}
			
			pRlSexBoy.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Sends newGender "0"; tvSex switches to 男 only if the reply's result is
					// "true".
					AsyncHttpClient clientBoy = new AsyncHttpClient();
					RequestParams paramsBoy = new RequestParams();
					paramsBoy.add("action", "editGender");
					paramsBoy.add("newGender", "0");
					paramsBoy.add("userId", PreferenceUtils.getString( getApplicationContext(), "userid"));
					List<String> listCode = Untils.getScret(PreferenceUtils.getString( getApplicationContext(), "keyvalue"));
					paramsBoy.add("secretOne", listCode.get(0));
					paramsBoy.add("secretTwo", listCode.get(1));
					
					clientBoy.post(NetUtils.URL, paramsBoy, new AsyncHttpResponseHandler() {
						
						@Override
						public void onSuccess(int i, Header[] headers, byte[] bytes) {
							String result = new String(bytes);
							try {
								JSONObject jsonObject = new JSONObject(result);
								if (jsonObject.get("result").equals("true")) {
									tvSex.setText("男");
								}else if(jsonObject.get("result").equals("false")){
									ToastUtils.showShort(getApplicationContext(), jsonObject.get("data").toString());
								}else {
									ToastUtils.showShort(getApplicationContext(),jsonObject.get("data").toString());
								}
							} catch (JSONException e) {
								ToastUtils.showShort(getApplicationContext(),R.string.Server_exception);
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int i, Header[] headers,byte[] bytes, Throwable throwable) {
							Toast.makeText(getApplicationContext(), "load Fail!", Toast.LENGTH_LONG).show();

						}
					});
					// Closes the dialog without waiting for the reply.
					dialog_sex.dismiss();
				}
			});
			
			pRlSexGirl.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Sends newGender "1"; tvSex switches to 女 only on a "true" result.
					AsyncHttpClient clientGirl = new AsyncHttpClient();
					RequestParams paramsGirl = new RequestParams();
					paramsGirl.add("action", "editGender");
					paramsGirl.add("newGender", "1");
					paramsGirl.add("userId", PreferenceUtils.getString( getApplicationContext(), "userid"));
					List<String> listCode = Untils.getScret(PreferenceUtils.getString( getApplicationContext(), "keyvalue"));
					paramsGirl.add("secretOne", listCode.get(0));
					paramsGirl.add("secretTwo", listCode.get(1));
					
					clientGirl.post(NetUtils.URL, paramsGirl, new AsyncHttpResponseHandler() {
						
						@Override
						public void onSuccess(int i, Header[] headers, byte[] bytes) {
							String result = new String(bytes);
							try {
								JSONObject jsonObject = new JSONObject(result);
								if (jsonObject.get("result").equals("true")) {
									tvSex.setText("女");
								}else if(jsonObject.get("result").equals("false")){
									ToastUtils.showShort(getApplicationContext(), jsonObject.get("data").toString());
								}else {
									ToastUtils.showShort(getApplicationContext(),jsonObject.get("data").toString());
								}
							} catch (JSONException e) {
								ToastUtils.showShort(getApplicationContext(),R.string.Server_exception);
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int i, Header[] headers,byte[] bytes, Throwable throwable) {
							Toast.makeText(getApplicationContext(), "load Fail!", Toast.LENGTH_LONG).show();

						}
					});
					// Closes the dialog without waiting for the reply.
					dialog_sex.dismiss();
				}
			});
			
			dialog_sex.show();
			break;
		case R.id.pRlReseatHead:
			// The new picture is shown when onResume calls getImageHead again after this screen
			// returns.
			startActivity(new Intent(getApplicationContext(),ReseatHeadportraitActivity.class));
			break;
			
		case R.id.btnQuit:
			// Logging out only clears the stored loginState flag. The stored userid and keyvalue
			// remain.
			PreferenceUtils.putBoolean(getApplicationContext(), "loginState", false);
			finish();
			break;
			
		default:
			break;
		}

	}
}
