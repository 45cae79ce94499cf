package com.wt.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 订单
 */
public class OrderInfo implements Serializable {
	private String id;
	private String orderNum;
	private String month;
	private String deliveryTime;
	private String orderTime;
	private String sumPrice;
	private int deliveryType;
	private String logisticsType;
	private String logisticsId;
	private ArrayList<OrderInfoValue> value;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getDeliveryTime() {
		return deliveryTime;
	}

	public void setDeliveryTime(String deliveryTime) {
		this.deliveryTime = deliveryTime;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getSumPrice() {
		return sumPrice;
	}

	public void setSumPrice(String sumPrice) {
		this.sumPrice = sumPrice;
	}

	public int getDeliveryType() {
		return deliveryType;
	}

	public void setDeliveryType(int deliveryType) {
		this.deliveryType = deliveryType;
	}

	public void setLogisticsType(String logisticsType) {
		this.logisticsType = logisticsType;
	}

	public void setLogisticsId(String logisticsId) {
		this.logisticsId = logisticsId;
	}

	public ArrayList<OrderInfoValue> getValue() {
		return value;
	}

	public void setValue(ArrayList<OrderInfoValue> value) {
		this.value = value;
	}
}
