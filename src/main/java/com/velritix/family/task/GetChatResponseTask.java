package com.velritix.family.task;

import android.content.Context;

import com.velritix.family.model.ChatResponseRsp;
import com.velritix.family.model.GetChatResponseReq;
import com.velritix.family.rpc.RPCHelper;
import com.velritix.family.rpc.exception.ApiException;
import com.velritix.family.util.JsonUtil;

public class GetChatResponseTask extends CommonTask {

	private RPCHelper rpcHelper;
	private Context context;

	public GetChatResponseTask(Context context, OnTaskExecuteListener listener) {
		super(listener);
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(Object... params) {

		if (rpcHelper == null) {
			rpcHelper = RPCHelper.getInstance(context);
		}

		try {
			GetChatResponseReq req = (GetChatResponseReq) params[0];
			String rspStr = rpcHelper.response(req);
			
			ChatResponseRsp rsp = JsonUtil.getObject(rspStr, ChatResponseRsp.class);
			object = rsp;
			return true;
		}
		catch(ApiException we){
			we.printStackTrace();
			excption = we;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}

}
