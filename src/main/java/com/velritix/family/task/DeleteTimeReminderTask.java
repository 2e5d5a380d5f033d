package com.velritix.family.task;

import android.content.Context;

import com.velritix.family.model.DeleteTimeReminderReq;
import com.velritix.family.rpc.RPCHelper;

public class DeleteTimeReminderTask  extends CommonTask {

	private RPCHelper rpcHelper;
	private Context context;
	
	public DeleteTimeReminderTask(Context context, OnTaskExecuteListener listener) {
		super(listener);
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		if(rpcHelper == null){
			rpcHelper = RPCHelper.getInstance(context);
		}
		try {
			DeleteTimeReminderReq req = (DeleteTimeReminderReq)params[0];
			rpcHelper.deleteTimeReminder(req);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			excption = e;
		}
		return false;
	}

}
