/*
 * Holds one static loading dialog and cancels it only while it is showing.
 */
package com.wt.untils;

import android.app.Dialog;

public class UIHelper {
	
	private static Dialog mLoadingDialog;
	
	/**
	 * 关闭加载对话框
	 */
	public static void hideDialogForLoading() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.cancel();
		}
	}
	
}
