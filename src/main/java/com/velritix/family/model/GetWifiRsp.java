/*
 * Response type extending JuanRspData that holds a single WifiData object, null until set.
 */
package com.velritix.family.model;

import com.velritix.family.model.data.JuanRspData;
import com.velritix.family.model.data.WifiData;

public class GetWifiRsp extends JuanRspData {

	private static final long serialVersionUID = 1L;
	private WifiData data;

	public WifiData getData() {
		return data;
	}

	public void setData(WifiData data) {
		this.data = data;
	}

}
