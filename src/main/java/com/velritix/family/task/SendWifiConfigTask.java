/*
 * Pushes Wi-Fi settings to the device and then asks whether the device joined the network.
 * doConfigWifi sends the WifiConfigDataReq over RPC. When the device is linked by ADB, it sends
 * the settings as a UDPConfigWifi JSON message through ADBSocketUtil instead. It then polls
 * ConfigNetworkHelper for the outcome. The task succeeds only when that outcome counts as success,
 * and then the GetConfigWifiResultRsp goes to object. Cancelling closes the pending result lookup.
 */
package com.velritix.family.task;

import android.content.Context;

import com.velritix.family.confignetwork.ConfigNetworkHelper;
import com.velritix.family.model.GetConfigWifiResultReq;
import com.velritix.family.model.GetConfigWifiResultRsp;
import com.velritix.family.model.WifiConfigRsp;
import com.velritix.family.model.data.UDPConfigWifi;
import com.velritix.family.model.data.WifiConfigDataReq;
import com.velritix.family.rpc.RPCHelper;
import com.velritix.family.rpc.exception.ApiException;
import com.velritix.family.util.ADBSocketUtil;
import com.velritix.family.util.JsonUtil;
import com.velritix.family.util.MLog;

/**
 * 功能描述：发送wifi配置
 */
public class SendWifiConfigTask extends CommonTask{
    private RPCHelper rpcHelper;
    private Context context;
    final String tag = SendWifiConfigTask.class.getSimpleName();
    
    public SendWifiConfigTask(Context context, OnTaskExecuteListener listener) {
        super(listener);

        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        if (rpcHelper == null) {
            rpcHelper = RPCHelper.getInstance(context);
        }
        WifiConfigDataReq req = (WifiConfigDataReq)params[0];
        return doConfigWifi(req);
    }
    
    @Override
    protected void onCancelled() {
    	super.onCancelled();
    	ConfigNetworkHelper.getInstance().closeLoadWifiResult();
    }


	private boolean doConfigWifi(WifiConfigDataReq req){
		boolean result = false;
		try {
			MLog.logd(tag, JsonUtil.toJsonString(req));
			
			if(!ADBSocketUtil.isPudingConnectedByAdb()){
				try {
					// The parsed WifiConfigRsp is not kept. An ApiException, or a cancel during
					// the call, ends the task with false before any result polling.
					JsonUtil.getObject(rpcHelper.sendWifiConfig(req), WifiConfigRsp.class);
					if(isCancelled){
						MLog.logd("Cancelled task");
						return result;
					}
				} catch (ApiException e) {
					return result;
				}
			} else {
				UDPConfigWifi udpConfig = UDPConfigWifi.fromWifiConfig(req);
				ADBSocketUtil.send(JsonUtil.toJsonString(udpConfig));
			}
		} catch (Exception e) {
			MLog.logd("exception 2");
			e.printStackTrace();
			excption = e;
		}

		// Other exceptions from sending are stored in excption but do not stop this step, so the
		// result is still polled.
		GetConfigWifiResultReq configWifiResultReq  = new GetConfigWifiResultReq();
		configWifiResultReq.setFrom(req.getFrom());
		GetConfigWifiResultRsp resultRsp = ConfigNetworkHelper.getInstance().getWifiConfigResult(rpcHelper, configWifiResultReq);
		if(ConfigNetworkHelper.getInstance().isConfigWifiSuccess(resultRsp)){
			result = true;
			object = resultRsp;
		}

		return result;
	}

}
