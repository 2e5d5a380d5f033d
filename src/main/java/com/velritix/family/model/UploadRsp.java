/*
 * Response wrapper that parses the "data" key into an UploadData; it is left null when the
 * response has no such key.
 */
package com.velritix.family.model;

import com.google.gson.annotations.SerializedName;
import com.velritix.family.model.data.JuanRspData;
import com.velritix.family.model.data.UploadData;

public class UploadRsp extends JuanRspData {

	private static final long serialVersionUID = 1L;

	@SerializedName("data")
	private UploadData data;

	public UploadData getData() {
		return data;
	}

	public void setData(UploadData data) {
		this.data = data;
	}

}
