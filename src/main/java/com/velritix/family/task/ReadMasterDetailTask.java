/*
 * Fetches details for the JuanReqData in params[0] through RPCHelper.getMasterDetail and parses
 * the reply into a MasterDetailRsp. Only its inner data, not the whole response, becomes object.
 * An exception is stored in excption and gives false.
 */
package com.velritix.family.task;

import android.content.Context;

import com.velritix.family.model.MasterDetailRsp;
import com.velritix.family.model.data.JuanReqData;
import com.velritix.family.rpc.RPCHelper;
import com.velritix.family.util.JsonUtil;

public class ReadMasterDetailTask extends CommonTask {
    private Context context;

    private RPCHelper rpcHelper;

    public ReadMasterDetailTask(Context context, OnTaskExecuteListener listener) {
        super(listener);
        this.context = context;
    }

    public ReadMasterDetailTask(OnTaskExecuteListener listener) {
        super(listener);
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        if (rpcHelper == null) {
            rpcHelper = RPCHelper.getInstance(context);
        }
        boolean isSuccess = true;
        try {
            JuanReqData req = (JuanReqData) params[0];
            String rspStr = rpcHelper.getMasterDetail(req);
            MasterDetailRsp rsp = JsonUtil.getObject(rspStr, MasterDetailRsp.class);

            // A null reply or missing data returns false without touching excption or object,
            // unlike the exception path.
            if (rsp == null || rsp.getData() == null) {
                return false;
            }

            // The unwrapped data is stored, so listeners receive the getData() value rather than a
            // MasterDetailRsp.
            object = rsp.getData();

        } catch (Exception e) {
            e.printStackTrace();
            excption = e;
            isSuccess = false;
        }

        return isSuccess;
    }
}
