/*
 * Asks the server to take the current user out of the current home. It builds the HomeReq from
 * AccountUtil's master id and user id, ignoring params, and stores the parsed JuanRspData in
 * object. Any exception is kept in excption and makes the task return false.
 */
package com.velritix.family.task;

import android.content.Context;

import com.velritix.family.model.HomeReq;
import com.velritix.family.model.data.JuanRspData;
import com.velritix.family.rpc.RPCHelper;
import com.velritix.family.util.AccountUtil;
import com.velritix.family.util.JsonUtil;

public class LeaveHomeTask extends CommonTask {
    private Context context;

    private RPCHelper rpcHelper;

    public LeaveHomeTask(Context context) {
        // No listener is handed to CommonTask from this constructor.
        super(null);
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        if (rpcHelper == null) {
            rpcHelper = RPCHelper.getInstance(context);
        }

        boolean isSuccess = true;

        try {
            // Both ids are read from AccountUtil at run time, so the account data must already be
            // loaded before the task executes.
            HomeReq req = new HomeReq();
            req.setMainctl(AccountUtil.getCurrentMasterId());
            req.setMyid(AccountUtil.getUserId());

            String rspStr = rpcHelper.leaveHome(req);
            JuanRspData rsp = JsonUtil.getObject(rspStr, JuanRspData.class);
            object = rsp;
        } catch (Exception e) {
            e.printStackTrace();
            excption = e;
            isSuccess = false;
        }

        return isSuccess;
    }

}
