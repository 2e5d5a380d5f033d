/*
 * Sends a JuanReqData through RPCHelper.checkPwd and discards the reply, so true means only that
 * the call did not throw. Failures are printed, kept in excption and give false.
 */
package com.velritix.family.task;

import android.content.Context;

import com.velritix.family.model.data.JuanReqData;
import com.velritix.family.rpc.RPCHelper;

public class CheckPwdTask extends CommonTask {

    private Context context;
    private RPCHelper rpcHelper;

    public CheckPwdTask(Context context, OnTaskExecuteListener listener) {
        super(listener);
        this.context = context;
    }

    /**
     * This constructor leaves context null, and doInBackground then passes that null to
     * RPCHelper.getInstance.
     */
    public CheckPwdTask(OnTaskExecuteListener listener) {
        super(listener);
    }


    @Override
    protected Boolean doInBackground(Object... param) {
        if (rpcHelper == null) {
            rpcHelper = RPCHelper.getInstance(context);
        }
        try {
            JuanReqData juanReqData = (JuanReqData) param[0];
            rpcHelper.checkPwd(juanReqData);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            excption = e;
        }
        return false;
    }
}
