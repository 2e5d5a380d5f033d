/*
 * Result holding an int succ and a list of Master entries; neither field is annotated, and a
 * missing succ key leaves the value 0.
 */
package com.velritix.family.model.data;

import java.io.Serializable;
import java.util.ArrayList;

public class ConfigMasterData implements Serializable {

	private static final long serialVersionUID = 1L;

	private int succ;

	/**
	 * Null, not an empty list, when the response has no mclist key.
	 */
	private ArrayList<Master> mclist;
	
	public int getSucc() {
		return succ;
	}

	public void setSucc(int succ) {
		this.succ = succ;
	}

	public ArrayList<Master> getMclist() {
		return mclist;
	}

	public void setMclist(ArrayList<Master> mclist) {
		this.mclist = mclist;
	}

}
