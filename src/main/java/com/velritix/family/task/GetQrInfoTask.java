package com.velritix.family.task;

import android.content.Context;

import com.velritix.family.model.GetQrInfoReq;
import com.velritix.family.model.GetQrInfoRsp;
import com.velritix.family.rpc.RPCHelper;
import com.velritix.family.rpc.exception.ApiException;
import com.velritix.family.util.JsonUtil;

public class GetQrInfoTask extends CommonTask {

	private RPCHelper rpcHelper;
	private Context context;
	
	public GetQrInfoTask(Context context, OnTaskExecuteListener listener) {
		super(listener);
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		
		if(rpcHelper == null){
			rpcHelper = RPCHelper.getInstance(context);
		}
		
		try {
			GetQrInfoReq getQrInfoReq = (GetQrInfoReq)params[0];
			String qrInfoStr = rpcHelper.getqrinfo(getQrInfoReq);
			
			GetQrInfoRsp rsp = JsonUtil.getObject(qrInfoStr, GetQrInfoRsp.class);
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
