/*
 * Sends a ControlDefenceReq through RPCHelper.controlDefence. The reply is not kept and object is
 * not assigned, so true means only that the call did not throw.
 */
package com.velritix.family.task;

import android.content.Context;

import com.velritix.family.model.ControlDefenceReq;
import com.velritix.family.rpc.RPCHelper;
import com.velritix.family.rpc.exception.ApiException;

/**
 * 控制布防 任务
 */
public class ControlDefenceTask extends CommonTask {

    private Context context;
    private RPCHelper rpcHelper;

    public ControlDefenceTask(Context context, OnTaskExecuteListener listener) {
        super(listener);
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Object... param) {

        if(rpcHelper == null) {
            rpcHelper = RPCHelper.getInstance(context);
        }

        try {
            ControlDefenceReq req = (ControlDefenceReq)param[0];
            rpcHelper.controlDefence(req);
            return true;
        } catch (ApiException e) {
            // 如果捕捉到ApiException类异常，报错误代码给调用者，由调用者显示
            e.printStackTrace();
            excption = e;
        } catch (Exception e) {
            // Other exceptions, such as a wrong param type, are only printed; excption is not
            // assigned and the task returns false.
            e.printStackTrace();
        }
        return false;
    }

}
