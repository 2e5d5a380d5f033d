/*
 * Sends the ResetWifiMacReq in params[0] through RPCHelper.resetWifiMac. The reply is parsed with
 * the GetMainCtrlListRsp model and stored in object. An ApiException is kept in excption; other
 * exceptions are only printed. Both return false.
 */
package com.velritix.family.task;

import android.content.Context;

import com.velritix.family.model.GetMainCtrlListRsp;
import com.velritix.family.model.ResetWifiMacReq;
import com.velritix.family.rpc.RPCHelper;
import com.velritix.family.rpc.exception.ApiException;
import com.velritix.family.util.JsonUtil;

public class ResetWifiMacTask extends CommonTask {
    private Context context;

    private RPCHelper rpcHelper;

    public ResetWifiMacTask(Context context) {
        // This task is built with a null listener, so its only inputs are the context and the
        // request passed at execute time.
        super(null);
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        if (rpcHelper == null) {
            rpcHelper = RPCHelper.getInstance(context);
        }

        try {
            ResetWifiMacReq request = (ResetWifiMacReq) params[0];

            String dataStr = rpcHelper.resetWifiMac(request);
            GetMainCtrlListRsp response = (GetMainCtrlListRsp) JsonUtil.getObject(dataStr, GetMainCtrlListRsp.class);

            object = response;
        } catch (ApiException e) {
            e.printStackTrace();
            excption = e;
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

}
