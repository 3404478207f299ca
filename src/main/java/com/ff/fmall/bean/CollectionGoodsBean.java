/*
 * Mutable holder of five private string fields, each reached only through its plain getter and
 * setter. Nothing is parsed or checked, so id, price and giving hold whatever text was set and
 * start null.
 */
package com.ff.fmall.bean;

/**
 * Holds one favourite goods item.
 */
public class CollectionGoodsBean {
	private String id;
	private String phoneName;
	private String phoneImage;
	private String price;
	private String giving;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getGiving() {
		return giving;
	}

	public void setGiving(String giving) {
		this.giving = giving;
	}
}
