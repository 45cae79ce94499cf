// Stand-in for the Alipay SDK's PayTask: nothing is paid; it answers "user cancelled" unless a test set the next answer.
package com.alipay.sdk.app;

import android.app.Activity;

/** 支付宝支付替身。 */
public class PayTask {
	private static String nextStatus;

	public PayTask(Activity activity) {
	}

	/** For tests only: the resultStatus that the next pay() answers, used once. */
	public static synchronized void setNextResultStatus(String status) {
		nextStatus = status;
	}

	private static synchronized String takeStatus() {
		String status = nextStatus == null ? "6001" : nextStatus;
		nextStatus = null;
		return status;
	}

	/** Answers an Alipay-style result string; 6001 (用户取消) unless a test set another status. */
	public String pay(String orderInfo, boolean showLoading) {
		String status = takeStatus();
		return "resultStatus={" + status + "};memo={" + ("6001".equals(status) ? "用户取消" : "") + "};result={}";
	}
}
