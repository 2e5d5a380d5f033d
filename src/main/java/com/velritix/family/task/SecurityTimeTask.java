/*
 * Sends the SecurityTimeReq in params[0] through RPCHelper, creating the helper on first use. The
 * result is true when the call returns. An ApiException is kept in excption. Any other exception,
 * including a wrong parameter type, only yields false.
 */
package com.velritix.family.task;

import android.content.Context;

import com.velritix.family.model.SecurityTimeReq;
import com.velritix.family.rpc.RPCHelper;
import com.velritix.family.rpc.exception.ApiException;

/**
 * 功能描述：定时断网
 */
public class SecurityTimeTask extends CommonTask{
	private RPCHelper rpcHelper;
	private Context context;
	public SecurityTimeTask(Context context, OnTaskExecuteListener listener) {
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
			SecurityTimeReq req = (SecurityTimeReq)params[0];
			rpcHelper.securitytime(req);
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
