/*
 * Sends a Wi-Fi change request off the calling thread: the first argument is cast to WifiChangeReq
 * and passed to RPCHelper.wifiChange, and the JSON reply is parsed into JuanRspData and kept in
 * the inherited object field. Any exception is stored in excption, and the method returns false.
 */
package com.velritix.family.task;

import android.content.Context;

import com.velritix.family.model.WifiChangeReq;
import com.velritix.family.model.data.JuanRspData;
import com.velritix.family.rpc.RPCHelper;
import com.velritix.family.util.JsonUtil;

public class WifiChangeTask extends CommonTask {
    private RPCHelper rpcHelper;

    private Context context;

    public WifiChangeTask(Context context, OnTaskExecuteListener onTaskExecuteListener) {
        super(onTaskExecuteListener);
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Object... objects) {
        // The helper is fetched once, on the first run, with the context given to the constructor.
        if (rpcHelper == null) {
            rpcHelper = RPCHelper.getInstance(context);
        }
        try {
            WifiChangeReq req = (WifiChangeReq) objects[0];
            String repStr = rpcHelper.wifiChange(req);
            object = JsonUtil.getObject(repStr, JuanRspData.class);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            excption = e;
        }

        return false;
    }
}
