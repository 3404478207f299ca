/*
 * Holds one order row for display as plain strings: order and payment fields together with goods
 * and shop details, each read and written only through its own getter and setter, with no checks
 * or conversion.
 */
package com.ff.fmall.bean;

public class AllOrderBean {
	/**
	 * Every field, price, quantity and status flags included, is a String, so callers must parse
	 * numbers or compare flag text themselves; a field never set stays null.
	 */
	private String order_id;
	private String order_sn;
	private String pay_status;
	private String is_commented;
	private String phoneName;
	private String phoneImage;
	private String phonePrice;
	private String shopName;
	private String buyNum;
	private String giving;
	private String shopId;
	
	
	public String getOrder_id() {
		return order_id;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public String getIs_commented() {
		return is_commented;
	}
	public void setIs_commented(String is_commented) {
		this.is_commented = is_commented;
	}
	public String getPay_status() {
		return pay_status;
	}
	public void setPay_status(String pay_status) {
		this.pay_status = pay_status;
	}
	public String getShopId() {
		return shopId;
	}
	public void setShopId(String shopId) {
		this.shopId = shopId;
	}
	public String getOrder_sn() {
		return order_sn;
	}
	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}
	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	
	
	public String getPhoneImage() {
		return phoneImage;
	}
	public void setPhoneImage(String phoneImage) {
		this.phoneImage = phoneImage;
	}
	public String getPhoneName() {
		return phoneName;
	}
	public void setPhoneName(String phoneName) {
		this.phoneName = phoneName;
	}
	
	public String getGiving() {
		return giving;
	}
	public void setGiving(String giving) {
		this.giving = giving;
	}
	/**
	 * Returned exactly as stored, with no currency formatting or numeric parsing applied here.
	 */
	public String getPhonePrice() {
		return phonePrice;
	}
	public void setPhonePrice(String phonePrice) {
		this.phonePrice = phonePrice;
	}
	public String getBuyNum() {
		return buyNum;
	}
	public void setBuyNum(String buyNum) {
		this.buyNum = buyNum;
	}
	
	
	
}
