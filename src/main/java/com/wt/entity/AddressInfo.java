package com.wt.entity;

import java.io.Serializable;

/**
 * 地址
 */
public class AddressInfo implements Serializable {
	private String id;
	private String name;
	private String province;
	private String city;
	private String area;
	private String address;
	private String phone;
	private String postcode;
	private boolean pick;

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

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public boolean getPick() {
		return pick;
	}

	public void setPick(boolean pick) {
		this.pick = pick;
	}
}
