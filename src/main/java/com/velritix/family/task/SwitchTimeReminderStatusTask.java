/*
 * Passes the SwitchTimeReminderStatusReq in params[0] to RPCHelper.switchTimeReminderStatus and
 * reports true once it returns. No reply is kept in object.
 */
package com.velritix.family.task;

import android.content.Context;

import com.velritix.family.model.SwitchTimeReminderStatusReq;
import com.velritix.family.rpc.RPCHelper;
import com.velritix.family.rpc.exception.ApiException;

/**
 * SwitchTimeReminderStatusTask
 * 功能描述：开关提示弹窗
 */
public class SwitchTimeReminderStatusTask extends CommonTask{
	private RPCHelper rpcHelper;
	private Context context;
	
	public SwitchTimeReminderStatusTask(Context context, OnTaskExecuteListener listener) {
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
			SwitchTimeReminderStatusReq req = (SwitchTimeReminderStatusReq)params[0];
			rpcHelper.switchTimeReminderStatus(req);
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
