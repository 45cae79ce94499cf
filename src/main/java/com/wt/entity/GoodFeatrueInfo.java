package com.wt.entity;

import java.util.ArrayList;

/**
 * 商品规格
 */
public class GoodFeatrueInfo {
	private String id;
	private String name;
	private ArrayList<FeatureValue> value;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<FeatureValue> getValue() {
		return value;
	}

	public void setValue(ArrayList<FeatureValue> value) {
		this.value = value;
	}
}
