/*
 * Mutable holder with plain accessors for three string fields and userImage. userImage alone is an
 * int, so it defaults to 0 rather than null when never set.
 */
package com.ff.fmall.bean;

/**
 * Holds one review of a shop.
 */
public class ShopCommentBean {
	private int userImage;
	private String username;
	private String content;
	private String time;

	public int getUserImage() {
		return userImage;
	}

	public void setUserImage(int userImage) {
		this.userImage = userImage;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
