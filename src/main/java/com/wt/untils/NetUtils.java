package com.wt.untils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.wt.monthrebate.R;

/**
 * 服务器地址与网络状态
 */
public class NetUtils {
	/** 接口地址 (POST, 字段 action) */
	public static String URL;
	/** 服务器根地址, 以 / 结尾; 图片与文件的相对路径接在其后 */
	public static String URLPIC;

	public static void initSysSetting(Context context) {
		URLPIC = context.getString(R.string.server_url);
		URL = URLPIC + "api.aspx";
	}

	public static boolean isNetworkAvailable(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (Exception e) {
			return false;
		}
	}
}
