package com.velritix.family.task;

import android.content.Context;

import com.velritix.family.model.GetMasterFeatureRsp;
import com.velritix.family.model.data.JuanReqData;
import com.velritix.family.rpc.RPCHelper;
import com.velritix.family.rpc.exception.ApiException;
import com.velritix.family.util.JsonUtil;

public class GetMasterFeatureListTask extends CommonTask {

	private RPCHelper rpcHelper;
	private Context context;

	public GetMasterFeatureListTask(Context context, OnTaskExecuteListener listener) {
		super(listener);
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(Object... params) {

		if (rpcHelper == null) {
			rpcHelper = RPCHelper.getInstance(context);
		}

		try {
			JuanReqData reqData = (JuanReqData) params[0];
			String rspStr = rpcHelper.getMasterFeature(reqData);
			GetMasterFeatureRsp rsp = JsonUtil.getObject(rspStr, GetMasterFeatureRsp.class);
			
			object = rsp;
			
			return true;
			
		} catch (ApiException we) {
			we.printStackTrace();
			excption = we;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}

}
