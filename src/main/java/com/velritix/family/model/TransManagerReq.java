/*
 * Request body adding one string, otherid, to what JuanReqData already holds; with no annotation,
 * its key follows the field name.
 */
package com.velritix.family.model;

import com.velritix.family.model.data.JuanReqData;

public class TransManagerReq extends JuanReqData {

	private static final long serialVersionUID = 1L;
	private String otherid;

	public String getOtherid() {
		return otherid;
	}

	public void setOtherid(String otherid) {
		this.otherid = otherid;
	}

}
