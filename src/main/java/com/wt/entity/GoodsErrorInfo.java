package com.wt.entity;

/**
 * 下单出错的购物车行
 */
public class GoodsErrorInfo {
	private String cartId;
	private float price;
	private int leftNum;

	public String getCartId() {
		return cartId;
	}

	public void setCartId(String cartId) {
		this.cartId = cartId;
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
