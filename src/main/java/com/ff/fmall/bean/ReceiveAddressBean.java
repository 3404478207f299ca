/*
 * Mutable holder of five string fields with plain accessors. String is itself Serializable, so
 * default Java serialization can write the whole object into an Intent extra without custom code.
 */
package com.ff.fmall.bean;

import java.io.Serializable;

/**
 * Holds one receiving address; Serializable because it is passed in intents.
 */
public class ReceiveAddressBean implements Serializable {
	/**
	 * Stored as given, with no check that it is numeric.
	 */
	private String id;
	private String consignee;
	private String tel;
	private String detailAddress;
	private String activie;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getDetailAddress() {
		return detailAddress;
	}

	public void setDetailAddress(String detailAddress) {
		this.detailAddress = detailAddress;
	}

	public String getActivie() {
		return activie;
	}

	public void setActivie(String activie) {
		this.activie = activie;
	}
}
