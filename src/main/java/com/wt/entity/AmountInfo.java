package com.wt.entity;

/**
 * 充值额度
 */
public class AmountInfo {
	private String amountId;
	private String count;
	private boolean state;

	public String getAmountId() {
		return amountId;
	}

	public void setAmountId(String amountId) {
		this.amountId = amountId;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public boolean getState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}
}
