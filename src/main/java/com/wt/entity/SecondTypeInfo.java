package com.wt.entity;

import java.io.Serializable;

/**
 * 二级分类
 */
public class SecondTypeInfo implements Serializable {
	private String typeId;
	private String typeName;
	private String pic;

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

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
