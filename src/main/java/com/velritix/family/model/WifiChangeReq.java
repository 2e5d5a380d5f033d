/*
 * Request with one Wifi entry for current and a list of nearby entries. The setters store the
 * given references, so later changes to the caller's list appear when the request is serialized.
 */
package com.velritix.family.model;

import com.velritix.family.model.data.JuanReqData;
import com.velritix.family.model.data.Wifi;

import java.util.ArrayList;

public class WifiChangeReq extends JuanReqData {

	private static final long serialVersionUID = 1L;
	private Wifi current;
	/**
	 * Typed as ArrayList, so setNearby accepts only that class.
	 */
	private ArrayList<Wifi> nearby;

	public Wifi getCurrent() {
		return current;
	}

	public void setCurrent(Wifi current) {
		this.current = current;
	}

	public ArrayList<Wifi> getNearby() {
		return nearby;
	}

	public void setNearby(ArrayList<Wifi> nearby) {
		this.nearby = nearby;
	}

}
