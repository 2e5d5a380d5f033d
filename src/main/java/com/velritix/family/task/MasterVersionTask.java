/*
 * Requests version information with the JuanReqData in params[0] through RPCHelper.masterVersion.
 * The JSON reply is parsed into a MasterVersionRsp stored in object. Only an ApiException is
 * recorded in excption; any other exception is just printed. Both kinds make the task return
 * false.
 */
package com.velritix.family.task;

import android.content.Context;

import com.velritix.family.model.MasterVersionRsp;
import com.velritix.family.model.data.JuanReqData;
import com.velritix.family.rpc.RPCHelper;
import com.velritix.family.rpc.exception.ApiException;
import com.velritix.family.util.JsonUtil;

public class MasterVersionTask extends CommonTask {
    private Context context;

    private RPCHelper rpcHelper;

    public MasterVersionTask(Context context, OnTaskExecuteListener listener) {
        super(listener);
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        if (rpcHelper == null) {
            rpcHelper = RPCHelper.getInstance(context);
        }
        try {
            JuanReqData request = (JuanReqData) params[0];
            String dataStr = rpcHelper.masterVersion(request);
            MasterVersionRsp response = (MasterVersionRsp) JsonUtil.getObject(dataStr, MasterVersionRsp.class);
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
