/*
 * Downloads an update package to external storage on a worker thread while a cancellable progress
 * dialog is shown. It then installs the package only if its package name and signatures match the
 * installed app. The worker writes the shared progress field and posts codes to mHandler, which
 * updates the dialog, reports missing storage or failure, or starts installation. checkUpdateInfo
 * must set the path and clear interceptFlag before the dialog starts the thread, and the cancel
 * button sets that flag to stop the loop. imageDownload and AdDownload save files on their own
 * threads and share imageFlag as their end marker.
 */
package com.wt.untils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.wt.monthrebate.R;
import com.wt.widget.CircleProgressView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

public class UpdateSoftware {

	private Context mContext;
	/* 下载进度 */
	private int progress = 0;
	/**
	 * Set each time the download dialog is built; mHandler pushes progress into it.
	 */
	private CircleProgressView mProgress;
	/**
	 * Kept so a DOWN_FAIL message can dismiss the dialog from mHandler.
	 */
	private Dialog downloadDialog;
	private Thread downLoadThread;

	private Thread downImage;
	private Thread adThread;
	/**
	 * End-of-stream marker for both the image and ad loops; each public call resets it to false
	 * before starting its thread.
	 */
	private boolean imageFlag;
	private String loadApkPath, loadImagePath, user_id, picName, adName, adUrl;
	/* 是否取消更新 */
	private boolean interceptFlag;
	/* 下载中 */
	private static final int DOWN_UPDATE = 1;
	/* 下载结束 */
	private static final int DOWN_OVER = 2;
	/**
	 * Sent by each download runnable when external storage is not mounted.
	 */
	private static final int No_SD_CARD = 3; // 没有SD卡
	/* 下载失败 */
	private static final int DOWN_FAIL = 4;

	public UpdateSoftware(Context context) {
		this.mContext = context;
	}

	/**
	 * 检测软件更新
	 */
	public void checkUpdateInfo(String str_apk_path) {
		// Order matters: the path and a cleared interceptFlag must be in place before
		// showDownloadDialog starts the worker, which reads both.
		loadApkPath = str_apk_path;
		interceptFlag = false;
		showDownloadDialog();
	}

	/**
	 * 照片下载
	 */
	public void imageDownload(String str_image_path, String str_user_id,
			String str_picName) {
		loadImagePath = str_image_path;
		user_id = str_user_id;
		picName = str_picName;
		imageFlag = false;
		System.out.println(loadApkPath + "****" + user_id);
		// The fields set above are read by mdownImageRunnable on the new thread.
		downImage = new Thread(mdownImageRunnable);
		downImage.start();

	}

	/**
	 * Ad下载
	 * @param url
	 * @param name
	 */
	public void AdDownload(String url, String name) {
		adName = name;
		adUrl = url;
		imageFlag = false;
		System.out.println(adName + "*" + adUrl);
		adThread = new Thread(AdRunnable);
		adThread.start();
	}

	/**
	 * 显示下载对话框
	 */
	private void showDownloadDialog() {
		// 自定义Dialog
		final Dialog dialogConfirm = new Dialog(mContext, R.style.MyDialog);
		dialogConfirm.setContentView(R.layout.dialog_loadapk);
		// 初始化button
		Button btnDialogCancle = (Button) dialogConfirm
				.findViewById(R.id.btnDialogCancle);
		mProgress = (CircleProgressView) dialogConfirm
				.findViewById(R.id.circleProgressbar);
		dialogConfirm.setCanceledOnTouchOutside(false);
		// 赋值
		mProgress.setProgress(progress);
		// 取消监听
		btnDialogCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting interceptFlag ends the download loop after its current chunk, and the
				// partial file at the fixed save path is removed.
				dialogConfirm.dismiss();
				interceptFlag = true;
				String mSavePath = Environment.getExternalStorageDirectory()
						+ "/MonthRebate/MonthRebate.apk";
				File file = new File(mSavePath);
				if (file.exists()) {
					file.delete();
				}
			}
		});
		dialogConfirm.show();
		// Set before downloadApk so the field is filled before the worker can post DOWN_FAIL.
		downloadDialog = dialogConfirm;
		downloadApk();
	}

	/**
	 * apk下载
	 */
	private void downloadApk() {
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	/**
	 * 安装APK文件
	 */
	private void installApk() {
		// Same fixed path that the download runnable writes to.
		File apkfile = new File(Environment.getExternalStorageDirectory()
				+ "/MonthRebate", "MonthRebate.apk");
		if (!apkfile.exists()) {
			Toast.makeText(mContext, "APK不存在", Toast.LENGTH_LONG).show();
			return;
		} else if (!isSignedLikeInstalledApp(apkfile)) {
			// A file that fails the check is deleted, so a later install cannot pick it up.
			Toast.makeText(mContext, "APK校验失败", Toast.LENGTH_LONG).show();
			apkfile.delete();
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		// Needed because mContext may not be an Activity, and starting an activity from any other
		// context requires a new task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A file URI with the package-archive MIME type lets the system installer open the
		// downloaded file.
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);

	}

	/**
	 * 检查APK的包名和签名是否与当前应用一致
	 */
	private boolean isSignedLikeInstalledApp(File apkFile) {
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(),
					PackageManager.GET_SIGNATURES);
			// getPackageArchiveInfo returns null when the file cannot be parsed; a missing or
			// empty signature list or a different package name also rejects the file.
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !mContext.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the two signature arrays element by element, so both the
			// count and the order must match.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			// If the installed app's own info cannot be found, the check counts as failed.
			return false;
		}
	}

	/**
	 * Created along with this object, so it handles messages on that thread's looper; when
	 * UpdateActivity builds this object in initUI, that is the main thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				// Reads the shared field when the message is handled, so several queued updates
				// may all show the latest value.
				mProgress.setProgress(progress);
				break;
			case DOWN_OVER:
				Toast.makeText(mContext, "下载完成", Toast.LENGTH_LONG).show();
				// Reached only after the loop sees end of stream; a cancelled download never sends
				// DOWN_OVER.
				installApk();
				break;
			case No_SD_CARD:
				Toast.makeText(mContext, "没有sd卡", Toast.LENGTH_LONG).show();
				break;
			case DOWN_FAIL:
				downloadDialog.dismiss();
				Toast.makeText(mContext, "下载失败", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 照片下载实体
	 */
	private Runnable mdownImageRunnable = new Runnable() {
		@Override
		public void run() {
			HttpURLConnection conn_image = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				// 判断SD卡是否挂载
				String storageState = Environment.getExternalStorageState();
				if (storageState.equals(Environment.MEDIA_MOUNTED)) {
					// Per-user folder under HyjkDownload, named by user_id.
					String mSavePath = Environment.getExternalStorageDirectory()
							+ "/HyjkDownload/" + user_id;
					URL urlimage = new URL(loadImagePath);
					conn_image = (HttpURLConnection) urlimage
							.openConnection();
					conn_image.connect();
					is = conn_image.getInputStream();

					// When the folder already exists, every file except infoBackView.jpg is
					// deleted before picName is written.
					File file = new File(mSavePath);
					if (!file.exists()) {
						file.mkdirs();
					} else {
						File[] fl = file.listFiles();
						for (int i = 0; i < fl.length; i++) {
							if (!fl[i].getName().equals("infoBackView.jpg")) {
								fl[i].delete();
							}
						}
					}
					File imageFile = new File(mSavePath, picName);
					fos = new FileOutputStream(imageFile);
					int count_image = 0;
					byte buf[] = new byte[1024];
					do {
						// read returns -1 at end of stream; any value of 0 or less ends the loop
						// through imageFlag.
						int numread_image = is.read(buf);
						count_image += numread_image;
						if (numread_image <= 0) {
							imageFlag = true;
							break;
						}
						fos.write(buf, 0, numread_image);
					} while (!imageFlag);
				} else {
					mHandler.sendEmptyMessage(No_SD_CARD);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs on success and on error, so the connection and both streams are released
				// either way.
				close(conn_image, is, fos);
			}
		}
	};

	/**
	 * Ad下载实体
	 */
	private Runnable AdRunnable = new Runnable() {
		@Override
		public void run() {
			HttpURLConnection conn_image = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				// 判断SD卡是否挂载
				String storageState = Environment.getExternalStorageState();
				if (storageState.equals(Environment.MEDIA_MOUNTED)) {
					// Unlike the image download, files already in this folder are kept; only
					// adName is overwritten.
					String mSavePath = Environment.getExternalStorageDirectory()
							+ "/HyjkDownload";
					File file = new File(mSavePath);
					if (!file.exists()) {
						file.mkdirs();
					}
					URL urlimage = new URL(adUrl);
					conn_image = (HttpURLConnection) urlimage
							.openConnection();
					conn_image.connect();
					is = conn_image.getInputStream();

					File adFile = new File(mSavePath, adName);
					fos = new FileOutputStream(adFile);
					int count_image = 0;
					byte buf[] = new byte[1024];
					do {
						int numread_image = is.read(buf);
						count_image += numread_image;
						if (numread_image <= 0) {
							imageFlag = true;
							break;
						}
						fos.write(buf, 0, numread_image);
					} while (!imageFlag);
				} else {
					mHandler.sendEmptyMessage(No_SD_CARD);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				close(conn_image, is, fos);
			}
		}
	};

	/**
	 * apk下载实体
	 */
	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				// 判断SD卡是否挂载
				String storageState = Environment.getExternalStorageState();
				if (storageState.equals(Environment.MEDIA_MOUNTED)) {
					String mSavePath = Environment.getExternalStorageDirectory()
							+ "/MonthRebate";
					File file = new File(mSavePath);
					// The URL is NetUtils.URLPIC plus the relative path from the server, the same
					// base UpdateActivity used to measure the size.
					URL urlapk = new URL(NetUtils.URLPIC + loadApkPath);

					conn = (HttpURLConnection) urlapk
							.openConnection();
					conn.setRequestProperty("Accept-Encoding", "identity");
					conn.connect();
					// -1 when the server gives no length; the guard below then leaves progress
					// unchanged.
					int length = conn.getContentLength();
					is = conn.getInputStream();
					if (!file.exists()) {
						file.mkdirs();
					}
					File apkFile = new File(mSavePath, "MonthRebate.apk");
					fos = new FileOutputStream(apkFile);
					int count = 0;
					byte buf[] = new byte[1024];
					do {
						int numread = is.read(buf);
						// Math.max keeps the -1 end-of-stream value from lowering count.
						count += Math.max(numread, 0);
						if (length > 0) {
							// Example: with length 2048, two 1024-byte reads give count 2048 and
							// progress 100. The float cast avoids integer division, which would
							// give 0 until the last byte.
							progress = (int) (((float) count / length) * 100);
						}
						// Posted for every read, including the final one that returns end of
						// stream.
						mHandler.sendEmptyMessage(DOWN_UPDATE);
						// End of stream sends DOWN_OVER, which starts installation; a cancel
						// leaves through the while test instead and never sends it.
						if (numread <= 0) {
							mHandler.sendEmptyMessage(DOWN_OVER);
							break;
						}
						fos.write(buf, 0, numread);
					} while (!interceptFlag);
				} else {
					mHandler.sendEmptyMessage(No_SD_CARD);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				// Both URL and I/O errors post DOWN_FAIL so that mHandler dismisses the dialog.
				mHandler.sendEmptyMessage(DOWN_FAIL);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWN_FAIL);
			} finally {
				close(conn, is, fos);
			}
		}
	};

	/**
	 * 关闭下载的连接和流
	 */
	private static void close(HttpURLConnection conn, InputStream is,
			FileOutputStream fos) {
		try {
			if (fos != null) {
				fos.close();
			}
			if (is != null) {
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Placed outside the try, so disconnect still runs if closing a stream throws.
		if (conn != null) {
			conn.disconnect();
		}
	}

}
