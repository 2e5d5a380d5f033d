/*
 * Request sending a device id under "devid" and a new name under "newname", both mapped to
 * lowercase JSON keys.
 */
package com.velritix.family.model;

import com.google.gson.annotations.SerializedName;
import com.velritix.family.model.data.JuanReqData;

public class UpdateDeviceRemark extends JuanReqData {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The Java names differ from the wire keys, so keep these annotations if the fields are
	 * renamed.
	 */
	@SerializedName("devid")
	private String deviceId;
	@SerializedName("newname")
	private String newName;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getNewName() {
		return newName;
	}

	public void setNewName(String newName) {
		this.newName = newName;
	}

}
