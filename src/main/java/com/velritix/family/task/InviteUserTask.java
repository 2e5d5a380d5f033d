/*
 * Sends a JuanReqData invitation request through RPCHelper.inviteUser and parses the reply into an
 * InviteRspData, which becomes the object result. Any exception, including a bad cast of
 * params[0], is printed and stored in excption, and the task returns false.
 */
package com.velritix.family.task;

import android.content.Context;

import com.velritix.family.model.InviteRspData;
import com.velritix.family.model.data.JuanReqData;
import com.velritix.family.rpc.RPCHelper;
import com.velritix.family.util.JsonUtil;

public class InviteUserTask extends CommonTask {
    private Context context;

    private RPCHelper rpcHelper;

    public InviteUserTask(Context context, OnTaskExecuteListener listener) {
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
            JuanReqData req = (JuanReqData) params[0];
            String rspStr = rpcHelper.inviteUser(req);
            InviteRspData rsp = JsonUtil.getObject(rspStr, InviteRspData.class);
            object = rsp;
        } catch (Exception e) {
            e.printStackTrace();
            excption = e;
            isSuccess = false;
        }

        return isSuccess;
    }

}
