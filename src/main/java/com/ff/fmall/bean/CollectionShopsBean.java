/*
 * Mutable holder of five private string fields, each with a plain getter and setter. Only the
 * default constructor exists, so every field is null until its setter runs.
 */
package com.ff.fmall.bean;

/**
 * Holds one favourite shop.
 */
public class CollectionShopsBean {
	private String userId;
	private String shopName;
	private String shopAddress;
	/**
	 * Kept as text, so leading zeros and separators survive.
	 */
	private String tel;
	private String imgUrl;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getShopAddress() {
		return shopAddress;
	}

	public void setShopAddress(String shopAddress) {
		this.shopAddress = shopAddress;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
