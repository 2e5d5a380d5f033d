/*
 * Sends the UpdateMsgStateReq in params[0] through RPCHelper.updateMsgState and stores its return
 * value in object as is. Only an ApiException is kept in excption. Other exceptions are only
 * printed, and both kinds leave the result false.
 */
package com.velritix.family.task;

import android.content.Context;

import com.velritix.family.model.UpdateMsgStateReq;
import com.velritix.family.rpc.RPCHelper;
import com.velritix.family.rpc.exception.ApiException;

/**
 * UpdateMsgStateTask
 * 功能描述：更新消息记录状态
 */
public class UpdateMsgStateTask extends CommonTask{
	private RPCHelper rpcHelper;
	private Context context;
	
	public UpdateMsgStateTask(Context context, OnTaskExecuteListener listener) {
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
			UpdateMsgStateReq req = (UpdateMsgStateReq)params[0];
			object = rpcHelper.updateMsgState(req);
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
