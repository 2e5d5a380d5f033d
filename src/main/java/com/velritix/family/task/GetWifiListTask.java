/*
 * Sends a JuanReqData request for the Wi-Fi list through RPCHelper and parses the JSON reply into
 * a GetWifiRsp, which becomes the inherited object result. Any exception is printed and kept in
 * excption, and the task returns false. The helper is fetched from the stored context on the first
 * run only.
 */
package com.velritix.family.task;

import android.content.Context;

import com.velritix.family.model.GetWifiRsp;
import com.velritix.family.model.data.JuanReqData;
import com.velritix.family.rpc.RPCHelper;
import com.velritix.family.util.JsonUtil;

public class GetWifiListTask extends CommonTask {
    private Context context;

    private RPCHelper rpcHelper;

    public GetWifiListTask(Context context, OnTaskExecuteListener listener) {
        super(listener);
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        if (rpcHelper == null) {
            rpcHelper = RPCHelper.getInstance(context);
        }

        boolean isSuccess = true;

        try {
            // params[0] must be a JuanReqData; a different type or an empty params array throws
            // here and is reported as a failure.
            JuanReqData req = (JuanReqData) params[0];
            String rspStr = rpcHelper.getWifiList(req);
            GetWifiRsp rsp = JsonUtil.getObject(rspStr, GetWifiRsp.class);
            object = rsp;
        } catch (Exception e) {
            e.printStackTrace();
            excption = e;
            isSuccess = false;
        }

        return isSuccess;
    }

}
