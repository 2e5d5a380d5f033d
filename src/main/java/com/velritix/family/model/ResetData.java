/*
 * Request type extending JuanReqData that carries phone, newpasswd and validcode strings, each
 * null until set.
 */
package com.velritix.family.model;

import com.google.gson.annotations.SerializedName;
import com.velritix.family.model.data.JuanReqData;

public class ResetData extends JuanReqData {

	private static final long serialVersionUID = 1L;
	/**
	 * Gson serializes this field under the key phonenum, so the JSON key does not match the Java
	 * name.
	 */
	@SerializedName("phonenum")
	private String phone;
	private String newpasswd;
	private String validcode;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getNewpasswd() {
		return newpasswd;
	}

	public void setNewpasswd(String newpasswd) {
		this.newpasswd = newpasswd;
	}

	public String getValidcode() {
		return validcode;
	}

	public void setValidcode(String validcode) {
		this.validcode = validcode;
	}

}
