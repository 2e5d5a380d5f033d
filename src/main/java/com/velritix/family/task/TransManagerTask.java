/*
 * Sends the TransManagerReq in params[0] through RPCHelper.transmgr and returns true when the call
 * completes, keeping no reply. An ApiException is stored in excption. Any other exception is only
 * printed, so callers see false with excption unset.
 */
package com.velritix.family.task;

import android.content.Context;

import com.velritix.family.model.TransManagerReq;
import com.velritix.family.rpc.RPCHelper;
import com.velritix.family.rpc.exception.ApiException;

/**
 * 功能描述：设置交换权限
 */
public class TransManagerTask extends CommonTask{
	private RPCHelper rpcHelper;
	private Context context;
	
	public TransManagerTask(Context context, OnTaskExecuteListener listener) {
		super(listener);

		this.context = context;
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		if (rpcHelper == null) {
			rpcHelper = RPCHelper.getInstance(context);
		}
		
		boolean result = false;
		try {
			TransManagerReq req = (TransManagerReq)params[0];
			rpcHelper.transmgr(req);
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
