/*
 * Response type extending JuanRspData that reads one ConfigMasterData object from the JSON key
 * data.
 */
package com.velritix.family.model;

import com.google.gson.annotations.SerializedName;
import com.velritix.family.model.data.ConfigMasterData;
import com.velritix.family.model.data.JuanRspData;

public class SearchMasterForServerRsp extends JuanRspData {

	private static final long serialVersionUID = 1L;
	@SerializedName("data")
	private ConfigMasterData data;

	public ConfigMasterData getData() {
		return data;
	}

	public void setData(ConfigMasterData data) {
		this.data = data;
	}
}
