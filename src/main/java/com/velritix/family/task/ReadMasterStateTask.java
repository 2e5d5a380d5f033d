/*
 * Waits one second, then queries state for the JuanReqData in params[0] through
 * RPCHelper.getMasterState. The JSON reply is parsed into a MasterStateRsp, and the whole response
 * is stored in object. A null parse result returns false; any exception is stored in excption and
 * also returns false.
 */
package com.velritix.family.task;

import android.content.Context;

import com.velritix.family.model.MasterStateRsp;
import com.velritix.family.model.data.JuanReqData;
import com.velritix.family.rpc.RPCHelper;
import com.velritix.family.util.JsonUtil;

public class ReadMasterStateTask extends CommonTask {
    private Context context;

    private RPCHelper rpcHelper;

    public ReadMasterStateTask(Context context, OnTaskExecuteListener listener) {
        super(listener);
        this.context = context;
    }

    public ReadMasterStateTask(OnTaskExecuteListener listener) {
        super(listener);
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        if (rpcHelper == null) {
            rpcHelper = RPCHelper.getInstance(context);
        }
        boolean isSuccess = true;
        try {
            // An interruption of this one-second pause throws InterruptedException, which the
            // catch below reports as a failure.
            Thread.sleep(1000);

            JuanReqData req = (JuanReqData) params[0];
            String rspStr = rpcHelper.getMasterState(req);
            MasterStateRsp rsp = JsonUtil.getObject(rspStr, MasterStateRsp.class);

            // The null check returns false with excption and object left as they were.
            if (rsp == null) {
                return false;
            }

            object = rsp;

        } catch (Exception e) {
            e.printStackTrace();
            excption = e;
            isSuccess = false;
        }

        return isSuccess;
    }
}
