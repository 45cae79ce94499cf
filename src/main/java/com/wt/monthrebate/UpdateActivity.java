/*
 * Shows the installed version name and a short list of feature entries. Tapping the update control
 * asks the server whether a newer version exists. On a positive answer the new version, notes and
 * download path go into fields, and a worker thread fetches the package's byte size and posts it
 * to mHandler. mHandler runs on the main thread and shows a dialog with the version, size and
 * notes. Choosing update in that dialog hands the stored path to UpdateSoftware, and the destroyed
 * flag set in onDestroy stops a late size message from opening a dialog.
 */
package com.wt.monthrebate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wt.adapter.UpdateLAdapter;
import com.wt.entity.VersionContent;
import com.wt.persentlayout.PercentRelativeLayout;
import com.wt.untils.NetUtils;
import com.wt.untils.ToastUtils;
import com.wt.untils.Untils;
import com.wt.untils.UpdateSoftware;
import com.wt.widget.MyListView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateActivity extends Activity implements OnClickListener{

	private PercentRelativeLayout pRlBack;
	private TextView tvUpdate,tvVersion;
	private MyListView lvUpdate;
	/**
	 * Backed by mDatas; getData fills that list and then calls notifyDataSetChanged so the list
	 * view redraws.
	 */
	private UpdateLAdapter<VersionContent> updatelAdapter;
	private List<VersionContent> mDatas;
	
	/**
	 * Installed versionName read in getData; it is shown in tvVersion and sent as the version
	 * parameter of the check request.
	 */
	private String editionId;
	
	//更新信息内容
	private String loadVersion;
	/**
	 * loadVersion, loadContent and loadPath are filled from the server's data object in onSuccess
	 * and read later by mHandler and the dialog's update button, so they always hold the latest
	 * answer.
	 */
	private String loadContent;
	private String loadPath;
	/**
	 * Created in initUI with this activity as context, so its download dialog attaches to this
	 * screen.
	 */
	private UpdateSoftware mUpdateManager;
	/**
	 * Message what code for the size result posted from the worker thread to mHandler.
	 */
	private final static int GET_APKSIZE=0;//获取apk大小
	// 界面销毁后不再弹出更新对话框
	private boolean destroyed = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
		
		// initUI must run first, because getData writes to tvVersion and lvUpdate, which are
		// looked up there.
		initUI();
		getData();
		initOnClick();
	}

	/**
	 * Builds three entries, one group per j. Text over 10 characters would be cut into
	 * 15-character entries, with the first and last entries of each group flagged. Here s has
	 * three characters, so every pass takes the else branch and adds one fixed-text entry per j,
	 * marked both first and last.
	 */
	private void getData() {
		try {
			PackageManager pm = getPackageManager();// 得到packagemanager
			PackageInfo pinfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);// 得到包的信息
			editionId = pinfo.versionName;// 得到版本信息
		} catch (NameNotFoundException e) {

		}
		tvVersion.setText("V  "+editionId);
		mDatas=new ArrayList<VersionContent>();
		updatelAdapter=new UpdateLAdapter<VersionContent>(getApplicationContext(), mDatas);
		lvUpdate.setAdapter(updatelAdapter);
		
		String s="更新更";
		for(int j=1;j<=3;j++){
		if(s.length()>10){
			for(int i=0;i<s.length()/15;i++){
				VersionContent bl=new VersionContent();
				bl.setVersionId(j+"");
				if(i==0){
					bl.setIsFirst(true);
				}else{
					bl.setIsFirst(false);
				}
				// Only a piece that ends exactly at the string's end is last. Example: 40
				// characters give full pieces 0–15 and 15–30, neither of them last, and the
				// remainder entry 30–40 below is marked last.
				if((i+1)*15==s.length()){
					bl.setIsLast(true);
				}else{
					bl.setIsLast(false);
				}
				bl.setVersionContent(s.substring(i*15, (i+1)*15));
				mDatas.add(bl);
			}
			if(s.length()%15!=0){
				VersionContent bl=new VersionContent();
				bl.setVersionId(j+"");
				bl.setIsFirst(false);
				bl.setIsLast(true);
				bl.setVersionContent(s.substring(s.length()-s.length()%15, s.length()));
				mDatas.add(bl);
			}
		}else{
			VersionContent bl=new VersionContent();
			bl.setVersionId(j+"");
			switch (j) {
			case 1:
				bl.setVersionContent("根据大小分类快速定位商品");
				break;
			case 2:
				bl.setVersionContent("加入购物车方便快捷");
				break;
			case 3:
				bl.setVersionContent("查询订单历史记录");
				break;
			default:
				break;
			}
			bl.setIsFirst(true);
			bl.setIsLast(true);
			mDatas.add(bl);
			
		}
		}
		updatelAdapter.notifyDataSetChanged();
	}

	private void initOnClick() {
		pRlBack.setOnClickListener(this);
		tvUpdate.setOnClickListener(this);
	}

	private void initUI() {
		pRlBack=(PercentRelativeLayout)findViewById(R.id.pRlBack);
		tvUpdate=(TextView)findViewById(R.id.tvUpdate);
		lvUpdate=(MyListView)findViewById(R.id.lvUpdate);
		tvVersion=(TextView)findViewById(R.id.tvVersion);
		mUpdateManager = new UpdateSoftware(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pRlBack:
			finish();
			break;
		case R.id.tvUpdate:
			// Posts action=checkVersion with the installed version to NetUtils.URL; the callbacks
			// then choose between the size lookup and a toast.
			AsyncHttpClient clientGetApk = new AsyncHttpClient();
			RequestParams paramsGetApk = new RequestParams();
			paramsGetApk.add("action", "checkVersion");
			paramsGetApk.add("version", editionId);
			clientGetApk.post(NetUtils.URL, paramsGetApk,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int i, Header[] headers, byte[] bytes) {
							String result = new String(bytes);
							try {
								JSONObject jsonObject = new JSONObject(result);
								// result is compared with the strings "true" and "false"; any
								// other value shows the server's data field as the message. A
								// missing key raises JSONException, which is handled below.
								if (jsonObject.get("result").equals("true")) {
									JSONObject jsonData = (JSONObject) jsonObject
											.get("data");
									loadVersion = jsonData.getString("version");
									loadContent = jsonData.getString("content");
									loadPath = jsonData.getString("url");
									// The size lookup does network I/O, so it runs off the main
									// thread and hands its result back through mHandler.
									new Thread() {
										@Override
										public void run() {
											try {
												URL url = new URL(NetUtils.URLPIC
														+ loadPath);
												HttpURLConnection conn = (HttpURLConnection) url
														.openConnection();
												// Identity encoding keeps the server from
												// compressing the body, so the content length is the
												// file's real size; getContentLength gives -1 when
												// the server sends none.
												conn.setRequestProperty(
														"Accept-Encoding",
														"identity");
												conn.connect();
												long length = conn
														.getContentLength();
												conn.disconnect();
												Message msg = new Message();
												msg.what = GET_APKSIZE;
												Bundle bundle = new Bundle();
												bundle.putLong("APKlenth",
														length);
												msg.setData(bundle);
												mHandler.sendMessage(msg);
											} catch (Exception e) {
												// Toasts must be shown on the main thread, so the
												// failure message is posted there.
												runOnUiThread(new Runnable() {
													public void run() {
														ToastUtils.showShort(getApplicationContext(), "load Fail!");
													}
												});
											}
										}
									}.start();
								} else if (jsonObject.get("result").equals("false")) {
									ToastUtils.showShort(getApplicationContext(),
									"已是最新版本");
								} else {
									ToastUtils.showShort(getApplicationContext(),
											jsonObject.get("data").toString());
								}
							} catch (JSONException e) {
								ToastUtils.showShort(getApplicationContext(),
										R.string.Server_exception);
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int i, Header[] headers, byte[] bytes,
								Throwable throwable) {
							Toast.makeText(
									getApplicationContext(),
									"load Fail!", Toast.LENGTH_LONG).show();
							}
						});
			break;

		default:
			break;
		}
	}
	
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_APKSIZE:// 获取apk大小
				// The worker can finish after the user has left this screen; showing a dialog on a
				// finishing or destroyed activity can fail, so the message is dropped.
				if (isFinishing() || destroyed) {
					break;
				}
				final long apkLenth = msg.getData().getLong("APKlenth");
				// 自定义Dialog
				final Dialog dialogUpdate = new Dialog(UpdateActivity.this,R.style.MyDialog);
				dialogUpdate.setContentView(R.layout.dialog_update);
				dialogUpdate.setCanceledOnTouchOutside(false);
				// 初始化Dialog中的控件
				TextView tvDVersion = (TextView) dialogUpdate.findViewById(R.id.tvDVersion);
				TextView tvDSize = (TextView) dialogUpdate.findViewById(R.id.tvDSize);
				TextView tvIntroduce = (TextView) dialogUpdate.findViewById(R.id.tvIntroduce);
				Button btnDUpdate = (Button) dialogUpdate.findViewById(R.id.btnDUpdate);
				Button btnDIgnore = (Button) dialogUpdate.findViewById(R.id.btnDIgnore);
				// 赋值
				tvDVersion.setText(loadVersion);
				tvDSize.setText(Untils.FormetFileSize(apkLenth));
				tvIntroduce.setText(loadContent);
				// 更新监听
				btnDUpdate.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dialogUpdate.dismiss();
						// Starts the download of the same path whose size was just measured.
						mUpdateManager.checkUpdateInfo(loadPath);
					}
				});
				// 忽略监听
				btnDIgnore.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dialogUpdate.dismiss();
					}
				});
				dialogUpdate.show();
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Read by mHandler to drop size messages that arrive after this point.
		destroyed = true;
	}
}
