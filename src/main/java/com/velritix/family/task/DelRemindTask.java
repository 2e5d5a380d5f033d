/*
 * Sends a DelRemindReq through RPCHelper.delremind and keeps no reply, so object is not assigned.
 * True means the call finished without throwing.
 */
package com.velritix.family.task;

import android.content.Context;

import com.velritix.family.model.DelRemindReq;
import com.velritix.family.rpc.RPCHelper;
import com.velritix.family.rpc.exception.ApiException;

public class DelRemindTask extends CommonTask {

    private Context context;
    private RPCHelper rpcHelper;

    public DelRemindTask(Context context, OnTaskExecuteListener listener) {
        super(listener);
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Object... param) {
        if (rpcHelper == null) {
            rpcHelper = RPCHelper.getInstance(context);
        }
        try {
            // param[0] must be a DelRemindReq; any other type falls to the general catch.
            DelRemindReq req = (DelRemindReq)param[0];
            rpcHelper.delremind(req);
            return true;
        } catch (ApiException e) {
            // 如果捕捉到ApiException类异常，报错误代码给调用者，由调用者显示
            e.printStackTrace();
            excption = e;
        } catch (Exception e) {
            // Any failure that is not an ApiException is only printed. excption is not assigned
            // here, and false is returned.
            e.printStackTrace();
        }
        return false;
    }
}
