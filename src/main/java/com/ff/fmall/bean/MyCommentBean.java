/*
 * Mutable holder of four string fields with plain accessors. rate is text as well, so a caller
 * that needs a number, for a rating bar for instance, has to parse it first.
 */
package com.ff.fmall.bean;

/**
 * Holds one of the user's reviews.
 */
public class MyCommentBean {
	private String shopName;
	private String comment;
	private String rate;
	private String commentTime;

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}
}
