package com.velritix.family.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * JSONObject subclass that also implements Serializable. Both constructors have empty bodies and
 * rely on JSONObject's no-argument constructor.
 */
public class CustJSONObject extends JSONObject implements Serializable {
	public CustJSONObject() {

	}

	public CustJSONObject(JSONObject obj) {

	}

	private static final long serialVersionUID = 1L;

}
