package com.wt.entity;

import java.io.Serializable;

/**
 * 订单商品行
 */
public class OrderInfoValue implements Serializable {
	private String valueId;
	private String valueAmount;
	private String valueName;

	public void setValueId(String valueId) {
		this.valueId = valueId;
	}

	public String getValueAmount() {
		return valueAmount;
	}

	public void setValueAmount(String valueAmount) {
		this.valueAmount = valueAmount;
	}

	public String getValueName() {
		return valueName;
	}

	public void setValueName(String valueName) {
		this.valueName = valueName;
	}
}
