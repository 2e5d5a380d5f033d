/*
 * Holds a phone number, a key and a validcode string as one Serializable record, each mapped
 * explicitly to its lowercase JSON key.
 */
package com.velritix.family.model.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CheckVCode implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("phonenum")
	private String phonenum;
	@SerializedName("key")
	private String key;
	/**
	 * Of the three fields, only this one has a Java name that differs from its wire key.
	 */
	@SerializedName("validcode")
	private String validCode;

	public String getPhonenum() {
		return phonenum;
	}

	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValidCode() {
		return validCode;
	}

	public void setValidCode(String validCode) {
		this.validCode = validCode;
	}

}
