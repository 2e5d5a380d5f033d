package com.velritix.family.task;

import android.content.Context;

import com.velritix.family.model.data.JuanReqData;
import com.velritix.family.rpc.RPCHelper;

/**
 * 获取push消息正文
 *
 */
public class GetPushMsgDetailTask extends CommonTask {

	private RPCHelper rpcHelper;
	private Context context;
	
	public GetPushMsgDetailTask(Context context, OnTaskExecuteListener listener) {
		super(listener);
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		if(rpcHelper == null){
			rpcHelper = RPCHelper.getInstance(context);
		}
		try {
			
			JuanReqData reqData = (JuanReqData)params[0];
			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			excption = e;
		}
		
		return false;
	}

}
