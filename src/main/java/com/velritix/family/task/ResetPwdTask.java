/*
 * Sends the JuanReqData in params[0] through RPCHelper.resetPwd and ignores the reply, so object
 * is never set. Success means only that no exception was thrown. A failure stores the exception in
 * excption and returns false.
 */
package com.velritix.family.task;

import android.content.Context;

import com.velritix.family.model.data.JuanReqData;
import com.velritix.family.rpc.RPCHelper;

public class ResetPwdTask extends CommonTask {
    private Context context;

    private RPCHelper rpcHelper;

    public ResetPwdTask(Context context, OnTaskExecuteListener listener) {
        super(listener);
        this.context = context;
    }

    public ResetPwdTask(OnTaskExecuteListener listener) {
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
            rpcHelper.resetPwd(req);
        } catch (Exception e) {
            e.printStackTrace();
            excption = e;
            isSuccess = false;
        }

        return isSuccess;
    }
}
