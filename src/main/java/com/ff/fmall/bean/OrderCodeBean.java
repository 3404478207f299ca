/*
 * Mutable holder of seven private string fields, each with one plain getter and setter. count,
 * price and time are stored as text, so sorting or summing them needs parsing, and every field is
 * null until set.
 */
package com.ff.fmall.bean;

/**
 * Holds one order code row.
 */
public class OrderCodeBean {
	private String code;
	private String goodsName;
	private String color;
	/**
	 * Stored as a string, so a value like 2 is "2" and empty text is accepted.
	 */
	private String count;
	private String img;
	private String price;
	private String time;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
