package com.wt.untils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 通用工具
 */
public class Untils {
	/**
	 * Returns [secretOne, secretTwo]: the current time in ms as text, and the lower-case hex MD5
	 * of secretOne + keyValue (null counts as "").
	 */
	public static List<String> getScret(String keyValue) {
		String one = String.valueOf(System.currentTimeMillis());
		List<String> list = new ArrayList<String>();
		list.add(one);
		list.add(md5(one + (keyValue == null ? "" : keyValue)));
		return list;
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** 文件大小转为 B/KB/MB/GB; 未知 (负数) 为 "未知" */
	public static String FormetFileSize(long size) {
		if (size < 0) {
			return "未知";
		}
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1048576) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1073741824) {
			return df.format(size / 1048576.0) + "MB";
		}
		return df.format(size / 1073741824.0) + "GB";
	}

	/** JPEG (质量 80) 的 Base64, 不换行 */
	public static String bitmapToBase64(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
	}

	public static void closeKeybord(EditText editText, Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
