package com.velritix.family.task;

import android.content.Context;

import com.velritix.family.confignetwork.ConfigNetworkHelper;
import com.velritix.family.model.GetConfigWifiResultReq;
import com.velritix.family.model.GetConfigWifiResultRsp;
import com.velritix.family.rpc.RPCHelper;

public class GetWifiConfigResultTask extends CommonTask {

	private final String tag = GetWifiConfigResultTask.class.getSimpleName();
	private RPCHelper rpcHelper;
	private Context context;

	public GetWifiConfigResultTask(Context context,
			OnTaskExecuteListener listener) {
		super(listener);
		this.context = context;
		
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		if (rpcHelper == null) {
			rpcHelper = RPCHelper.getInstance(context);
		}
		
		GetConfigWifiResultReq req = (GetConfigWifiResultReq)params[0];
		GetConfigWifiResultRsp response = ConfigNetworkHelper.getInstance().getWifiConfigResult(rpcHelper, req);
		boolean success = ConfigNetworkHelper.getInstance().isConfigWifiSuccess(response);
		if (success) {
			object = response;
			return true;
		}
		
		return false;
	}

	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		// 停止获取wifi配置结果
		ConfigNetworkHelper.getInstance().closeLoadWifiResult();
	}
}
