package com.wt.entity;

import java.io.Serializable;

/**
 * 一级分类
 */
public class FirstTypeInfo implements Serializable {
	private String typeId;
	private String typeName;
	private int typePicId;
	private boolean isPick;

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public int getTypePicId() {
		return typePicId;
	}

	public void setTypePicId(int typePicId) {
		this.typePicId = typePicId;
	}

	public boolean getIsPick() {
		return isPick;
	}

	public void setIsPick(boolean isPick) {
		this.isPick = isPick;
	}
}
