/*
 * Sends the LoginReq given as params[0] through RPCHelper.login and parses the JSON reply into a
 * LoginRsp, which becomes the object result. Any exception is stored in excption, printed, and
 * turns the result into false.
 */
package com.velritix.family.task;

import android.content.Context;

import com.velritix.family.model.LoginReq;
import com.velritix.family.model.LoginRsp;
import com.velritix.family.rpc.RPCHelper;
import com.velritix.family.util.JsonUtil;

public class LoginTask extends CommonTask {
    private Context context;

    private RPCHelper rpcHelper;

    public LoginTask(Context context, OnTaskExecuteListener listener) {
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
            LoginReq req = (LoginReq) params[0];
            String rspStr = rpcHelper.login(req);
            LoginRsp rsp = (LoginRsp) JsonUtil.getObject(rspStr, LoginRsp.class);
            object = rsp;
        } catch (Exception e) {
            excption = e;
            e.printStackTrace();
            isSuccess = false;
        }

        return isSuccess;
    }

}
