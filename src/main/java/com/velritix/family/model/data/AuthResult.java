/*
 * Result record holding a master id string, a receiver user id and a success flag, parsed from
 * JSON and Serializable for passing between components.
 */
package com.velritix.family.model.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AuthResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private String masterId;
	/**
	 * The wire key spells "Userid" with a lowercase i. As an int, the field reads 0 when the key
	 * is missing, so a missing id can't be told apart from 0.
	 */
	@SerializedName("receiverUserid")
	private int receiverUserId;
	/**
	 * A primitive boolean, so a missing key reads as false.
	 */
	private boolean success;
	
	public String getMasterId() {
		return masterId;
	}
	public void setMasterId(String masterId) {
		this.masterId = masterId;
	}
	public int getReceiverUserId() {
		return receiverUserId;
	}
	public void setReceiverUserId(int receiverUserId) {
		this.receiverUserId = receiverUserId;
	}
	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}

}
