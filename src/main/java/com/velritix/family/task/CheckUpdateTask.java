/*
 * Asks RPCHelper.checkUpdate about the installed version code and stores the reply's "data" JSON
 * object in object.
 */
package com.velritix.family.task;

import android.content.Context;

import com.velritix.family.rpc.RPCHelper;
import com.velritix.family.util.JsonUtils;
import com.velritix.family.util.Util;

import org.json.JSONObject;

/**
 * 获取是否有更新版本
 */
public class CheckUpdateTask extends CommonTask {

	private Context context;
	private RPCHelper rpcHelper;
	
	public CheckUpdateTask(Context context, OnTaskExecuteListener listener) {
		super(listener);
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(Object... param) {
		
		if(rpcHelper == null) {
			rpcHelper = RPCHelper.getInstance(context);
		}
		try
		{
			// The version code becomes a string, for example 42 becomes "42".
			String version = "" + Util.getVersionCode(context);
			String result = rpcHelper.checkUpdate(version, context);
			// A reply that is not a JSON object throws JSONException, which is caught below and
			// returns false.
			object = JsonUtils.getJsonObject(new JSONObject(result), "data");
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			excption = e;
		}
		return false;
	}

}
