package com.wt.entity;

/**
 * 规格值
 */
public class FeatureValue {
	private String valueId;
	private String valueName;

	public String getValueId() {
		return valueId;
	}

	public void setValueId(String valueId) {
		this.valueId = valueId;
	}

	public String getValueName() {
		return valueName;
	}

	public void setValueName(String valueName) {
		this.valueName = valueName;
	}
}
