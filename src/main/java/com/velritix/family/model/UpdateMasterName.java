/*
 * Request carrying the strings mcid and newname; neither is annotated, so Gson uses the field
 * names themselves as keys.
 */
package com.velritix.family.model;

import com.velritix.family.model.data.JuanReqData;

public class UpdateMasterName extends JuanReqData {

	private static final long serialVersionUID = 1L;
	private String mcid;
	private String newname;

	public String getMcid() {
		return mcid;
	}

	public void setMcid(String mcid) {
		this.mcid = mcid;
	}

	public String getNewname() {
		return newname;
	}

	public void setNewname(String newname) {
		this.newname = newname;
	}

}
