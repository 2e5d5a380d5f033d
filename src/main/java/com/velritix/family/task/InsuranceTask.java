/*
 * Posts an InsuranceReq through RPCHelper and parses the JSON reply into an InsuranceRsp, which is
 * stored in object when the call succeeds. An ApiException is kept in excption before the task
 * returns false. Any other exception is only printed and also gives false.
 */
package com.velritix.family.task;

import android.content.Context;

import com.velritix.family.model.InsuranceReq;
import com.velritix.family.model.InsuranceRsp;
import com.velritix.family.rpc.RPCHelper;
import com.velritix.family.rpc.exception.ApiException;
import com.velritix.family.util.JsonUtil;

public class InsuranceTask extends CommonTask {
    private Context context;

    private RPCHelper rpcHelper;

    public InsuranceTask(Context context, OnTaskExecuteListener listener) {
        super(listener);
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        // RPCHelper.getInstance is called only while the cached helper is null, so later runs of
        // the same instance reuse it.
        if (rpcHelper == null) {
            rpcHelper = RPCHelper.getInstance(context);
        }
        try {
            InsuranceReq req = (InsuranceReq) params[0];
            String dataStr = rpcHelper.insurance(req);
            InsuranceRsp response = (InsuranceRsp) JsonUtil.getObject(dataStr, InsuranceRsp.class);
            object = response;
        } catch (ApiException e) {
            e.printStackTrace();
            excption = e;
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

}
