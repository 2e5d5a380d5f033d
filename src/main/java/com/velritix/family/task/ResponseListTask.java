/*
 * Fetches a list for the ResponseListReq in params[0] through RPCHelper.responseList. The JSON
 * reply is parsed into a ResponseListRsp held in object. An ApiException is recorded in excption
 * before returning false; any other exception is printed and returns false with excption
 * untouched.
 */
package com.velritix.family.task;

import android.content.Context;

import com.velritix.family.model.ResponseListReq;
import com.velritix.family.model.ResponseListRsp;
import com.velritix.family.rpc.RPCHelper;
import com.velritix.family.rpc.exception.ApiException;
import com.velritix.family.util.JsonUtil;

public class ResponseListTask extends CommonTask {
    private Context context;

    private RPCHelper rpcHelper;

    public ResponseListTask(Context context, OnTaskExecuteListener listener) {
        super(listener);
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        if (rpcHelper == null) {
            rpcHelper = RPCHelper.getInstance(context);
        }

        try {
            ResponseListReq request = (ResponseListReq) params[0];

            String dataStr = rpcHelper.responseList(request);
            ResponseListRsp response = (ResponseListRsp) JsonUtil.getObject(dataStr, ResponseListRsp.class);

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
