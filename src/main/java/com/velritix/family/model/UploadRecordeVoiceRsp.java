/*
 * Response wrapper whose "data" key is parsed into an UploadRecordeVoiceData. The field stays null
 * when the key is absent, so check getData() before use.
 */
package com.velritix.family.model;

import com.google.gson.annotations.SerializedName;
import com.velritix.family.model.data.JuanRspData;
import com.velritix.family.model.data.UploadRecordeVoiceData;

public class UploadRecordeVoiceRsp extends JuanRspData {

	private static final long serialVersionUID = 1L;

	@SerializedName("data")
	private UploadRecordeVoiceData data;

	public UploadRecordeVoiceData getData() {
		return data;
	}

	public void setData(UploadRecordeVoiceData data) {
		this.data = data;
	}

}
