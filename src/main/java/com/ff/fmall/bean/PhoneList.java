/*
 * Mutable holder of six private string fields for one list entry, each with a plain getter and
 * setter. Numbers such as price and saleVolume are kept as text, and no field is checked or
 * defaulted.
 */
package com.ff.fmall.bean;

/**
 * Holds one goods item of a list.
 */
public class PhoneList {
	private String goodsId;
	private String name;
	private String imgUrl;
	private String price;
	/**
	 * Text, so "1200" sorts before "300" when compared as strings.
	 */
	private String saleVolume;
	private String comment;

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSaleVolume() {
		return saleVolume;
	}

	public void setSaleVolume(String saleVolume) {
		this.saleVolume = saleVolume;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
