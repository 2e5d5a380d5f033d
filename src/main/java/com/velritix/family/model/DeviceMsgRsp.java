/*
 * Response type extending JuanRspData whose JSON data array is read into a list of Msg, exposed as
 * datas.
 */
package com.velritix.family.model;

import com.google.gson.annotations.SerializedName;
import com.velritix.family.model.data.JuanRspData;
import com.velritix.family.model.data.Msg;

import java.util.List;

public class DeviceMsgRsp extends JuanRspData {

	private static final long serialVersionUID = 1L;

	@SerializedName("data")
	private List<Msg> datas;

	public List<Msg> getDatas() {
		return datas;
	}

	public void setDatas(List<Msg> datas) {
		this.datas = datas;
	}

}
