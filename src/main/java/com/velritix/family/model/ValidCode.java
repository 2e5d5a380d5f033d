/*
 * Request with a phone number sent under "phonenum" plus a usage string, which goes out under its
 * own field name because it has no annotation.
 */
package com.velritix.family.model;

import com.google.gson.annotations.SerializedName;
import com.velritix.family.model.data.JuanReqData;

public class ValidCode extends JuanReqData {

	private static final long serialVersionUID = 1L;

	@SerializedName("phonenum")
	private String phone;
	private String usage;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getUsage() {
		return usage;
	}

	public void setUsage(String usage) {
		this.usage = usage;
	}

}
