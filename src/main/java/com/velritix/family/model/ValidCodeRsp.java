/*
 * Response wrapper that parses the "data" key into a ValidCodeData; callers should handle null
 * when the key is missing.
 */
package com.velritix.family.model;

import com.google.gson.annotations.SerializedName;
import com.velritix.family.model.data.JuanRspData;
import com.velritix.family.model.data.ValidCodeData;

public class ValidCodeRsp extends JuanRspData {

	private static final long serialVersionUID = 1L;
	
	@SerializedName("data")
	private ValidCodeData data;

	public ValidCodeData getData() {
		return data;
	}

	public void setData(ValidCodeData data) {
		this.data = data;
	}

}
