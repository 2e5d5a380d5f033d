package com.velritix.family.task;

import android.content.Context;

import com.velritix.family.model.DeleteMsgReq;
import com.velritix.family.rpc.RPCHelper;

public class DeleteMsgTask extends CommonTask {

	private RPCHelper rpcHelper;
	private Context context;
	
	public DeleteMsgTask(Context context, OnTaskExecuteListener listener) {
		super(listener);
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		if(rpcHelper == null){
			rpcHelper = RPCHelper.getInstance(context);
		}
		try {
			DeleteMsgReq req = (DeleteMsgReq)params[0];
			rpcHelper.deletemsg(req);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			excption = e;
		}
		return false;
	}

}
