/*
 * Registers an account by sending the Register object in params[0] through RPCHelper.register. The
 * reply is parsed into a LoginRsp, so callers read the result with the same model as a login. Any
 * exception is stored in excption and gives false.
 */
package com.velritix.family.task;

import android.content.Context;

import com.velritix.family.model.LoginRsp;
import com.velritix.family.model.data.Register;
import com.velritix.family.rpc.RPCHelper;
import com.velritix.family.util.JsonUtil;

public class RegisterQuickTask extends CommonTask {
    private Context context;

    private RPCHelper rpcHelper;

    public RegisterQuickTask(Context context, OnTaskExecuteListener listener) {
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
            Register register = (Register) params[0];
            String dataStr = rpcHelper.register(register);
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
