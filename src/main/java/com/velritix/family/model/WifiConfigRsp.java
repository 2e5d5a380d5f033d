/*
 * Response wrapper holding a WifiConfigDataRsp; unlike the other responses here, it maps data
 * through its field name rather than @SerializedName.
 */
package com.velritix.family.model;

import com.velritix.family.model.data.JuanRspData;
import com.velritix.family.model.data.WifiConfigDataRsp;

public class WifiConfigRsp extends JuanRspData {

	private static final long serialVersionUID = 1L;
	private WifiConfigDataRsp data;

	public WifiConfigDataRsp getData() {
		return data;
	}

	public void setData(WifiConfigDataRsp data) {
		this.data = data;
	}

}
