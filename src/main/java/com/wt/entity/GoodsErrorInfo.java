package com.wt.entity;

/**
 * 下单出错的购物车行
 */
public class GoodsErrorInfo {
	private String amountId;
	private float price;
	private int leftNum;

	public String getAmountId() {
		return amountId;
	}

	public void setAmountId(String amountId) {
		this.amountId = amountId;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public int getLeftNum() {
		return leftNum;
	}

	public void setLeftNum(int leftNum) {
		this.leftNum = leftNum;
	}
}
