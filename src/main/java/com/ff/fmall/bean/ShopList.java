/*
 * Mutable holder of eight private string fields, each with one plain getter and setter. Nothing is
 * parsed, validated or defaulted, so all fields start null.
 */
package com.ff.fmall.bean;

/**
 * Holds one shop of a list.
 */
public class ShopList {
	private String userId;
	private String shopName;
	private String shopTel;
	private String shopAddress;
	private String shopLogo;
	/**
	 * lat and lon stay strings, so Double.parseDouble is needed before building a map position. It
	 * throws NumberFormatException on non-numeric text.
	 */
	private String lat;
	private String lon;
	/**
	 * Text, so comparing two volumes needs parsing.
	 */
	private String saleVolume;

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

	public String getShopTel() {
		return shopTel;
	}

	public void setShopTel(String shopTel) {
		this.shopTel = shopTel;
	}

	public String getShopAddress() {
		return shopAddress;
	}

	public void setShopAddress(String shopAddress) {
		this.shopAddress = shopAddress;
	}

	public String getShopLogo() {
		return shopLogo;
	}

	public void setShopLogo(String shopLogo) {
		this.shopLogo = shopLogo;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getSaleVolume() {
		return saleVolume;
	}

	public void setSaleVolume(String saleVolume) {
		this.saleVolume = saleVolume;
	}
}
