package com.velritix.family.task;

import android.content.Context;

import com.velritix.family.model.FetchRsp;
import com.velritix.family.model.data.JuanReqData;
import com.velritix.family.rpc.RPCHelper;
import com.velritix.family.rpc.exception.ApiException;
import com.velritix.family.util.JsonUtil;

public class FetchTask extends CommonTask {

	private RPCHelper rpcHelper;
	private Context context;

	public FetchTask(Context context, OnTaskExecuteListener listener) {
		super(listener);
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(Object... params) {

		if (rpcHelper == null) {
			rpcHelper = RPCHelper.getInstance(context);
		}

		try {
			JuanReqData juanReqData = (JuanReqData) params[0];
			String fetchStr = rpcHelper.fetch(juanReqData);
			
			FetchRsp fetchRsp = JsonUtil.getObject(fetchStr, FetchRsp.class);
			object = fetchRsp;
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
