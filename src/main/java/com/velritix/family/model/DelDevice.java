/*
 * Adds one devid string to JuanReqData; it is null until set.
 */
package com.velritix.family.model;

import com.velritix.family.model.data.JuanReqData;

public class DelDevice extends JuanReqData {

	private static final long serialVersionUID = 1L;
	private String devid;

	public String getDevid() {
		return devid;
	}

	public void setDevid(String devid) {
		this.devid = devid;
	}

}
