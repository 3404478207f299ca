/*
 * Mutable holder for a gid and a time, both kept as unparsed strings that start null until set.
 */
package com.ff.fmall.bean;

/**
 * Holds one browsing-history record.
 */
public class BrowingRecordBean {
	private String gid;
	private String time;

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
