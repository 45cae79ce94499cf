package com.wt.alipay;

/**
 * 支付宝支付结果: 解析 "resultStatus={9000};memo={...};result={...}"
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String item : rawResult.split(";")) {
			int i = item.indexOf("={");
			if (i < 0 || !item.endsWith("}")) {
				continue;
			}
			String key = item.substring(0, i).trim();
			String value = item.substring(i + 2, item.length() - 1);
			if (key.equals("resultStatus")) {
				resultStatus = value;
			} else if (key.equals("result")) {
				result = value;
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
