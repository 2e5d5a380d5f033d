/*
 * Sends a CheckAnimUpdateReq through RPCHelper.checkAnimUpdate and stores the reply, parsed as
 * CheckAnimUpdateRsp, in object. It returns true when neither step throws.
 */
package com.velritix.family.task;

import android.content.Context;

import com.velritix.family.model.CheckAnimUpdateReq;
import com.velritix.family.model.CheckAnimUpdateRsp;
import com.velritix.family.rpc.RPCHelper;
import com.velritix.family.rpc.exception.ApiException;
import com.velritix.family.util.JsonUtil;

/**
 * 检测动画更新 任务
 */
public class CheckAnimUpdateTask extends CommonTask {

    private Context context;
    private RPCHelper rpcHelper;

    public CheckAnimUpdateTask(Context context, OnTaskExecuteListener listener) {
        super(listener);
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Object... param) {

        if(rpcHelper == null) {
            rpcHelper = RPCHelper.getInstance(context);
        }

        try {
            // If param[0] is of another type, a ClassCastException is thrown and falls to the
            // general catch below.
            CheckAnimUpdateReq req = (CheckAnimUpdateReq)param[0];
            String result = rpcHelper.checkAnimUpdate(req);
            object = (CheckAnimUpdateRsp)JsonUtil.getObject(result, CheckAnimUpdateRsp.class);
            return true;
        } catch (ApiException e) {
            // 如果捕捉到ApiException类异常，报错误代码给调用者，由调用者显示
            e.printStackTrace();
            excption = e;
        } catch (Exception e) {
            // Any other exception is only printed. excption is not assigned here, and the task
            // still returns false.
            e.printStackTrace();
        }
        return false;
    }

}
