package com.wt.untils;

import android.content.Context;
import android.widget.Toast;

/**
 * 短提示; Context 为 null 时不显示
 */
public class ToastUtils {
	public static void showShort(Context context, CharSequence msg) {
		if (context != null) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	public static void showShort(Context context, int resId) {
		if (context != null) {
			Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
		}
	}
}
