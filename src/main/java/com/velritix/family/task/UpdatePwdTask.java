/*
 * Sends the JuanReqData in params[0] to RPCHelper.updatePwd and returns true once the call
 * completes. The reply is discarded and object is not set. Any exception is stored in excption and
 * gives false.
 */
package com.velritix.family.task;

import android.content.Context;

import com.velritix.family.model.data.JuanReqData;
import com.velritix.family.rpc.RPCHelper;

/**
 * 功能描述：更新密码
 */
public class UpdatePwdTask extends CommonTask{

    private RPCHelper rpcHelper;
    private Context context;
    
    public UpdatePwdTask(Context context, OnTaskExecuteListener listener) {
        super(listener);

        this.context = context;
    }
    
    /**
     * Leaves context null, which is then what RPCHelper.getInstance receives.
     */
    public UpdatePwdTask(OnTaskExecuteListener listener) {
        super(listener);
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        if (rpcHelper == null) {
            rpcHelper = RPCHelper.getInstance(context);
        }
        
        boolean result = false;
        try {
            JuanReqData data = (JuanReqData)params[0];
            rpcHelper.updatePwd(data);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            excption = e;
        }
        return result;
    }

}
