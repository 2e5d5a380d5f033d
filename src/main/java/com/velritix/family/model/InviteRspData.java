/*
 * Response type extending JuanRspData whose JSON key data is read into a Registed object exposed
 * as regist.
 */
package com.velritix.family.model;

import com.google.gson.annotations.SerializedName;
import com.velritix.family.model.data.JuanRspData;
import com.velritix.family.model.data.Registed;

public class InviteRspData extends JuanRspData {

	private static final long serialVersionUID = 1L;
	@SerializedName("data")
	private Registed regist;

	public Registed getRegist() {
		return regist;
	}

	public void setRegist(Registed regist) {
		this.regist = regist;
	}

}
