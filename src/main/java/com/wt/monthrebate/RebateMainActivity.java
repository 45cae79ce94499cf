/*
 * Runs the app's main screen: a three-tab bottom bar (home, cart, personal) whose tabs swap
 * fragments inside one content container, plus a version check against the server at startup.
 * Every tab change goes through isLogin, which re-authenticates saved credentials over HTTP before
 * setTabSelection hides all fragments and shows or lazily adds the chosen one. The version check
 * posts the current versionName; if the server says so, a worker thread reads the remote file
 * length and hands it to mHandler, which builds the update dialog on the UI thread. The position
 * and fragment fields are shared by the click, restore and network-callback paths.
 */
package com.wt.monthrebate;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.wt.persentlayout.PercentRelativeLayout;
import com.wt.untils.NetUtils;
import com.wt.untils.PreferenceUtils;
import com.wt.untils.ToastUtils;
import com.wt.untils.Untils;
import com.wt.untils.UpdateSoftware;

import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 程序主界面
 */
public class RebateMainActivity extends Activity implements View.OnClickListener {
	/**
	 * Fragment
	 */
	private HomepageFragment mHome;
	/**
	 * Each tab fragment is created on its first selection and then kept; switching hides it rather
	 * than removing it, so its state survives tab changes.
	 */
	private ShoppingcartFragment mCart;
	private PersonalFragment mPersonal;

	/**
	 * Assigned only in setDefaultFragment, and setTabSelection needs it, so setDefaultFragment
	 * must run before any tab switch.
	 */
	private FragmentManager fragmentManager;

	/**
	 * Time of the last back press that showed the exit toast; starting at 0 means the first press
	 * always shows the toast.
	 */
	private long exitTime = 0;

	private PercentRelativeLayout pRlHomepage;
	private PercentRelativeLayout pRLShooppingcart;
	private PercentRelativeLayout pRLPersonal;

	private ImageView ivHomepage;
	private ImageView ivShooppingcart;
	private ImageView ivPersonal;

	private TextView tvHomepage;
	private TextView tvShooppingcart;
	private TextView tvPersonal;

	/**
	 * Current tab index (0 home, 1 cart, 2 personal), kept across state save and restore.
	 */
	private int position = 0;
	/**
	 * Stays null if the package lookup fails, and is then sent as the version parameter.
	 */
	private String editionId;

	/** 版本更新内容 **/
	private String loadVersion;
	/**
	 * Written by the version-check callback and read later by mHandler when the dialog is built;
	 * loadPath also becomes the update manager's argument.
	 */
	private String loadPath;
	private String loadContent;

	private UpdateSoftware mUpdateManager;
	/**
	 * Message code that links the length-reading thread to mHandler.
	 */
	private static final int GET_APKSIZE = 0;
	// 界面销毁后不再弹出更新对话框
	private boolean destroyed = false;

	// 友盟页面统计使用的页面名称
	private final String mPageName = "RebateMainActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rebate_main);
		// Order matters: initUI must come before isUpdate and setDefaultFragment because it
		// creates the views and mUpdateManager that the tab switch and the update dialog use.
		initUm();
		initUI();
		isUpdate();
		setDefaultFragment();
		initOnClick();
	}

	/*****
	 * 判断是否需要更新
	 */
	private void isUpdate() {
		// When offline the whole check is skipped and nothing retries it later.
		if (NetUtils.isNetworkAvailable(getApplicationContext())) {
			try {
				// 获取当前APP版本号
				PackageManager pm = getPackageManager();
				PackageInfo pinfo = pm.getPackageInfo(getPackageName(),
						PackageManager.GET_CONFIGURATIONS);
				editionId = pinfo.versionName;
			} catch (PackageManager.NameNotFoundException e1) {
			}

			// 网络请求
			AsyncHttpClient clientGetApk = new AsyncHttpClient();
			RequestParams paramsGetApk = new RequestParams();
			paramsGetApk.add("action", "checkVersion");
			// 获取版本号
			paramsGetApk.add("version", editionId);
			clientGetApk.post(NetUtils.URL, paramsGetApk,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String result = new String(responseBody);
							try {
								JSONObject jsonObject = new JSONObject(result);
								// Only the string value "true" shows an update; any other value
								// shows nothing, and a missing key throws into the JSONException
								// handler below.
								if (jsonObject.get("result").equals("true")) {
									JSONObject jsonData = (JSONObject) jsonObject
											.get("data");
									loadVersion = jsonData.getString("version");
									loadContent = jsonData.getString("content");
									loadPath = jsonData.getString("url");
									// The length is read on a separate thread because opening the
									// connection blocks.
									new Thread() {

										public void run() {
											try {

												// 1.通过路径下载
												URL url = new URL(
														NetUtils.URLPIC
																+ loadPath); // 路径
												HttpURLConnection conn = (HttpURLConnection) url
														.openConnection();
												// Asking for identity encoding makes the reported
												// content length the size of the file itself rather
												// than of a compressed body.
												conn.setRequestProperty(
														"Accept-Encoding",
														"identity"); // 目的是获取服务器文件的长度
												conn.connect();

												// 直接获取服务器的长度只获取一次长度
												long length = conn
														.getContentLength();
												// Only the headers are needed here, so the
												// connection is closed without reading the body;
												// getContentLength gives -1 when the server sends no
												// length.
												conn.disconnect();

												// 创建消息对象
												Message msg = new Message();
												// 指定消息状态码
												msg.what = GET_APKSIZE;
												// The key "APKlenth" must match the one
												// handleMessage reads.
												Bundle bundle = new Bundle();
												bundle.putLong("APKlenth",
														length);
												msg.setData(bundle);
												// 发送消息
												mHandler.sendMessage(msg);

											} catch (Exception e) {

											}
										}
									}.start();
								} else if (jsonObject.get("result").equals(
										"false")) {
								}
							} catch (JSONException e) {
								// A malformed response is only logged; no dialog appears.
								e.printStackTrace();
							}
						}

						// A failed version request is silently ignored.
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
						}
					});
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread, where the dialog can be built.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_APKSIZE:
				// The message can arrive after the user has left; showing a dialog on a finishing
				// or destroyed activity's window would fail, so it is dropped.
				if (isFinishing() || destroyed) {
					break;
				}
				long apkLenth = msg.getData().getLong("APKlenth");
				final Dialog dialogUpdate = new Dialog(RebateMainActivity.this,
						R.style.MyDialog);
				dialogUpdate.setContentView(R.layout.dialog_update);
				dialogUpdate.setCanceledOnTouchOutside(false);
				TextView tvDVersion = (TextView) dialogUpdate
						.findViewById(R.id.tvDVersion);
				TextView tvDSize = (TextView) dialogUpdate
						.findViewById(R.id.tvDSize);
				TextView tvIntroduce = (TextView) dialogUpdate
						.findViewById(R.id.tvIntroduce);
				Button btnDUpdate = (Button) dialogUpdate
						.findViewById(R.id.btnDUpdate);
				Button btnDIgnore = (Button) dialogUpdate
						.findViewById(R.id.btnDIgnore);
				tvDVersion.setText(loadVersion);
				tvDSize.setText(Untils.FormetFileSize(apkLenth));
				tvIntroduce.setText(loadContent);
				btnDUpdate.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogUpdate.dismiss();
						// The dialog is dismissed first, then the update manager receives the
						// server-given path.
						mUpdateManager.checkUpdateInfo(loadPath);
					}
				});
				btnDIgnore.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogUpdate.dismiss();
					}
				});
				dialogUpdate.show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 默认Fragment
	 */
	private void setDefaultFragment() {
		fragmentManager = getFragmentManager();
		// The first tab shown also goes through the login check, so a logged-in user is
		// re-authenticated at startup.
		isLogin(position);
	}

	/**
	 * 根据选择，切换页面
	 */
	private void setTabSelection(int index) {
		// Position is recorded before the transaction so onSaveInstanceState saves the tab being
		// shown.
		position = index;
		// Resetting every tab's colour and icon and hiding every fragment before showing the
		// chosen one keeps exactly one tab highlighted and one fragment visible.
		clearSelection();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:
			tvHomepage.setTextColor(getResources().getColor(R.color.colorPink));
			Picasso.with(getApplicationContext()).load(R.drawable.homepage1)
					.into(ivHomepage);
			// The first visit adds the fragment to the container; later visits just show the
			// existing instance.
			if (mHome == null) {
				mHome = new HomepageFragment();
				transaction.add(R.id.content, mHome);
			} else {
				transaction.show(mHome);
			}
			break;
		case 1:
			tvShooppingcart.setTextColor(getResources().getColor(
					R.color.colorPink));
			ivShooppingcart.setImageResource(R.drawable.shooppingcart1);
			if (mCart == null) {
				mCart = new ShoppingcartFragment();
				transaction.add(R.id.content, mCart);
			} else {
				transaction.show(mCart);
			}
			break;
		case 2:
			tvPersonal.setTextColor(getResources().getColor(R.color.colorPink));
			ivPersonal.setImageResource(R.drawable.personal1);
			if (mPersonal == null) {
				mPersonal = new PersonalFragment();
				transaction.add(R.id.content, mPersonal);
			} else {
				transaction.show(mPersonal);
			}
			break;
		}
		// This can run from a network callback after the state has been saved, where a plain
		// commit would throw IllegalStateException.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 清楚掉所有的选中状态
	 */
	private void clearSelection() {
		tvHomepage.setTextColor(getResources().getColor(
				R.color.textClolrWhite));
		tvShooppingcart.setTextColor(getResources().getColor(
				R.color.textClolrWhite));
		tvPersonal
				.setTextColor(getResources().getColor(R.color.textClolrWhite));
		Picasso.with(getApplicationContext()).load(R.drawable.homepage)
				.into(ivHomepage);
		Picasso.with(getApplicationContext()).load(R.drawable.shooppingcart)
				.into(ivShooppingcart);
		Picasso.with(getApplicationContext()).load(R.drawable.personal)
				.into(ivPersonal);
	}

	/**
	 * 将所有正在显示的fragment隐藏
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// A fragment that was never selected is still null and was never added, so it is skipped.
		if (mHome != null) {
			transaction.hide(mHome);
		}
		if (mCart != null) {
			transaction.hide(mCart);
		}
		if (mPersonal != null) {
			transaction.hide(mPersonal);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks never switch tabs directly; each goes through the same login check as startup.
		switch (v.getId()) {
		case R.id.pRlHomepage:
			isLogin(0);
			break;
		case R.id.pRLShooppingcart:
			isLogin(1);
			break;
		case R.id.pRLPersonal:
			isLogin(2);
			break;
		}

	}

	/** 返回后保存原来选项Position */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restores the saved tab and re-runs the login check for it; for example, a user on the
		// cart (1) returns to the cart if re-login succeeds.
		position = savedInstanceState.getInt("position");
		isLogin(position);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the tab index is saved.
		outState.putInt("position", position);
	}

	/**
	 * 友盟统计功能
	 */
	private void initUm() {
		// Automatic activity duration tracking is turned off, so page tracking is done by hand in
		// onResume and onPause using mPageName.
		MobclickAgent.setDebugMode(true);
		// SDK在统计Fragment时，需要关闭Activity自带的页面统计，
		// 然后在每个页面中重新集成页面统计的代码(包括调用了 onResume 和 onPause 的Activity)。
		MobclickAgent.openActivityDurationTrack(false);
	}

	/**
	 * 初始化监听
	 */
	private void initOnClick() {
		pRlHomepage.setOnClickListener(this);
		pRLShooppingcart.setOnClickListener(this);
		pRLPersonal.setOnClickListener(this);

	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		pRlHomepage = (PercentRelativeLayout) findViewById(R.id.pRlHomepage);
		pRLShooppingcart = (PercentRelativeLayout) findViewById(R.id.pRLShooppingcart);
		pRLPersonal = (PercentRelativeLayout) findViewById(R.id.pRLPersonal);

		ivHomepage = (ImageView) findViewById(R.id.ivHomepage);
		ivShooppingcart = (ImageView) findViewById(R.id.ivShooppingcart);
		ivPersonal = (ImageView) findViewById(R.id.ivPersonal);

		tvHomepage = (TextView) findViewById(R.id.tvHomepage);
		tvShooppingcart = (TextView) findViewById(R.id.tvShooppingcart);
		tvPersonal = (TextView) findViewById(R.id.tvPersonal);

		mUpdateManager = new UpdateSoftware(this);
	}

	// 通过登陆判断是否是登陆
	private void isLogin(final int select) {
		// Offline: a toast only, with no tab change and position unchanged.
		if (!NetUtils.isNetworkAvailable(getApplicationContext())) {
			ToastUtils.showShort(getApplicationContext(), R.string.HTTP_ERROR);
		} else {
			// 判断是否登陆成功
			boolean loginState = PreferenceUtils.getBoolean(
					getApplicationContext(), "loginState");
			// With a saved login the tab switch is deferred until the server confirms the stored
			// phone and password, so it happens only in the success callback.
			if (loginState) {
				// 开始网络连接
				AsyncHttpClient clientLogin = new AsyncHttpClient();
				RequestParams paramsLogin = new RequestParams();
				paramsLogin.add("action", "login");
				// 获取保存的用户名
				String username = PreferenceUtils.getString(
						getApplicationContext(), "username");
				paramsLogin.add("phone", username);
				// 获取保存的密码
				String password = PreferenceUtils.getString(
						getApplicationContext(), "password");
				paramsLogin.add("pass", password);
				clientLogin.post(NetUtils.URL, paramsLogin,
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								String result = new String(responseBody);
								// 解析JSON
								String keyJM = null;
								try {
									JSONObject jsonObject = new JSONObject(
											result);
									if (jsonObject.get("result").equals("true")) {
										JSONObject rows = (JSONObject) jsonObject
												.get("data");
										// The returned keyJM is stored under "keyvalue" and the
										// login flag is set again.
										keyJM = rows.getString("keyJM");
										PreferenceUtils
												.putBoolean(
														getApplicationContext(),
														"loginState", true);
										PreferenceUtils.putString(
												getApplicationContext(),
												"keyvalue", keyJM);
										// 保存成功
										switch (select) {
										// A select value outside 0 to 2 switches nothing.
										case 0:
											setTabSelection(0);
											break;
										case 1:
											setTabSelection(1);
											break;
										case 2:
											setTabSelection(2);
											break;
										}
									} else if (jsonObject.get("result").equals(
											"false")) {
										// A "false" result and any other value are handled the
										// same way: the saved login is cleared and the login
										// screen opens without switching tabs.
										ToastUtils
												.showShort(
														getApplicationContext(),
														"密码被修改，请修改密码后重新登录!");
										PreferenceUtils.putBoolean(
												getApplicationContext(),
												"loginState", false);
										startActivity(new Intent(
												getApplicationContext(),
												LoginActivity.class));

									} else {
										ToastUtils
												.showShort(
														getApplicationContext(),
														"密码被修改，请修改密码后重新登录!");
										PreferenceUtils.putBoolean(
												getApplicationContext(),
												"loginState", false);
										startActivity(new Intent(
												getApplicationContext(),
												LoginActivity.class));
									}
								} catch (JSONException e) {
									// A response that cannot be parsed shows a server-error toast
									// and leaves the current tab.
									ToastUtils.showShort(
											getApplicationContext(),
											R.string.Server_exception);
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								// A network failure only shows a toast; the tab does not change.
								Toast.makeText(getApplicationContext(),
										"load Fail!", Toast.LENGTH_LONG).show();
							}
						});
			} else {
				// Without a saved login only the cart (1) requires logging in; home and personal
				// are shown directly.
				if (select == 1) {
					startActivity(new Intent(getApplicationContext(),
							LoginActivity.class));
				} else {
					setTabSelection(select);
				}
			}
		}
	}
	
	/**监听回退键*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// 判断2次点击事件时间
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.quit_toast,
						(ViewGroup) findViewById(R.id.llToast));
				ImageView tvImageToast = (ImageView) layout.findViewById(R.id.tvImageToast);
				tvImageToast.setImageResource(R.drawable.logo);
				TextView tvTextToast = (TextView) layout.findViewById(R.id.tvTextToast);
				tvTextToast.setText("再按一次返回");
				Toast toast = new Toast(getApplicationContext());
				// The toast uses the custom quit_toast view, placed at the bottom and shifted 150
				// pixels up.
				toast.setGravity(Gravity.BOTTOM, 0, 150);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setView(layout);
				toast.show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			// Returning true consumes the back press so the default handling does not finish the
			// activity on the first press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with onPageEnd and onPause in onPause so each visible period is counted as one
		// page view.
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets a GET_APKSIZE message that arrives after destruction be dropped instead of opening
		// a dialog.
		destroyed = true;
	}

}
