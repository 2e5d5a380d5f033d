/*
 * Sends the SetLevelReq in params[0] through RPCHelper.setLevel, creating the helper on first use,
 * and returns true if the call completes. Only an ApiException is stored in excption. Other
 * exceptions are printed and leave excption untouched, with the result false.
 */
package com.velritix.family.task;

import android.content.Context;

import com.velritix.family.model.SetLevelReq;
import com.velritix.family.rpc.RPCHelper;
import com.velritix.family.rpc.exception.ApiException;

/**
 * 功能描述：设置安全等级
 */
public class SetLevelTask extends CommonTask{
	private RPCHelper rpcHelper;
	private Context context;
	
	public SetLevelTask(Context context, OnTaskExecuteListener listener) {
		super(listener);

		this.context = context;
	}
	
	@Override
	protected Boolean doInBackground(Object... params) {
		boolean result = false;
		if (rpcHelper == null) {
			rpcHelper = RPCHelper.getInstance(context);
		}
		
		try {
			SetLevelReq req = (SetLevelReq)params[0];
			rpcHelper.setLevel(req);
			result = true;
		} catch (ApiException e) {
			e.printStackTrace();
			excption = e;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
