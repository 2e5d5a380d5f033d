/*
 * Adds one pushid string to JuanReqData; it is null until set.
 */
package com.velritix.family.model;

import com.velritix.family.model.data.JuanReqData;

public class BindPushIdReq extends JuanReqData {

	private static final long serialVersionUID = 1L;
	private String pushid;

	public String getPushid() {
		return pushid;
	}

	public void setPushid(String pushid) {
		this.pushid = pushid;
	}
}
