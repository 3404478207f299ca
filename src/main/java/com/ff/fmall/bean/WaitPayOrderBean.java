/*
 * Mutable holder of one order line: an int id plus nine string fields, each with a plain getter
 * and setter and no parsing or checks. The string fields start null and id starts at 0.
 */
package com.ff.fmall.bean;

/**
 * Holds one order row of the to-pay, to-receive and to-review lists.
 */
public class WaitPayOrderBean {
	private int id;
	/**
	 * order_sn keeps its underscore form, so its accessors are getOrder_sn and setOrder_sn.
	 */
	private String order_sn;
	private String pay_id;
	private String shopId;
	private String shopName;
	private String phoneName;
	private String phoneImage;
	/**
	 * phonePrice and buyNum are text, so a line total such as price 9.9 times 2 items needs both
	 * parsed first.
	 */
	private String phonePrice;
	private String giving;
	private String buyNum;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public String getPay_id() {
		return pay_id;
	}

	public void setPay_id(String pay_id) {
		this.pay_id = pay_id;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getPhoneName() {
		return phoneName;
	}

	public void setPhoneName(String phoneName) {
		this.phoneName = phoneName;
	}

	public String getPhoneImage() {
		return phoneImage;
	}

	public void setPhoneImage(String phoneImage) {
		this.phoneImage = phoneImage;
	}

	public String getPhonePrice() {
		return phonePrice;
	}

	public void setPhonePrice(String phonePrice) {
		this.phonePrice = phonePrice;
	}

	public String getGiving() {
		return giving;
	}

	public void setGiving(String giving) {
		this.giving = giving;
	}

	public String getBuyNum() {
		return buyNum;
	}

	public void setBuyNum(String buyNum) {
		this.buyNum = buyNum;
	}
}
