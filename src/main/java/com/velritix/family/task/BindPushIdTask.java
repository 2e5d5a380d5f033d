/*
 * Sends a JuanReqData through RPCHelper.bindPushId and stores the reply, parsed as JuanRspData, in
 * object, returning true if nothing throws.
 */
package com.velritix.family.task;

import android.content.Context;

import com.velritix.family.model.data.JuanReqData;
import com.velritix.family.model.data.JuanRspData;
import com.velritix.family.rpc.RPCHelper;
import com.velritix.family.util.JsonUtil;

public class BindPushIdTask extends CommonTask {
    
    private Context context;
    private RPCHelper rpcHelper;
    
    public BindPushIdTask(Context context, OnTaskExecuteListener listener) {
        super(listener);
        this.context = context;
    }

    
    @Override
    protected Boolean doInBackground(Object... param) {
        // The helper is obtained once per task instance.
        if (rpcHelper == null) {
            rpcHelper = RPCHelper.getInstance(context);
        }
        try {
            JuanReqData bindPushReq = (JuanReqData)param[0];
            String result = rpcHelper.bindPushId(bindPushReq);
            
            object = JsonUtil.getObject( result, JuanRspData.class );
            return true;
        } catch (Exception e) {
            // Unlike the bind-master tasks, the exception is not printed; it is only kept in
            // excption and the task returns false.
            excption = e;
        }     
        return false;
    }
}
