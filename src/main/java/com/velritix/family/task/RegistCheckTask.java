/*
 * Calls RPCHelper.checkRegister with the JuanReqData in params[0] and parses the reply with the
 * LoginRsp model, which becomes the object result. Any exception is printed and kept in excption,
 * and the task returns false.
 */
package com.velritix.family.task;

import android.content.Context;

import com.velritix.family.model.LoginRsp;
import com.velritix.family.model.data.JuanReqData;
import com.velritix.family.rpc.RPCHelper;
import com.velritix.family.util.JsonUtil;

public class RegistCheckTask extends CommonTask {
    private Context context;

    private RPCHelper rpcHelper;

    public RegistCheckTask(Context context, OnTaskExecuteListener listener) {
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
            JuanReqData juanReqData = (JuanReqData) params[0];
            String dataStr = rpcHelper.checkRegister(juanReqData);
            LoginRsp response = (LoginRsp) JsonUtil.getObject(dataStr, LoginRsp.class);
            object = response;
        } catch (Exception e) {
            e.printStackTrace();
            excption = e;
            isSuccess = false;
        }

        return isSuccess;
    }

}
