/*
 * Saves the ResponseSaveReq in params[0] through RPCHelper.responseSave and discards the reply, so
 * object is not set. An ApiException is kept in excption, other exceptions are only printed, and
 * both give false.
 */
package com.velritix.family.task;

import android.content.Context;

import com.velritix.family.model.ResponseSaveReq;
import com.velritix.family.rpc.RPCHelper;
import com.velritix.family.rpc.exception.ApiException;

public class ResponseSaveTask extends CommonTask {
    private Context context;

    private RPCHelper rpcHelper;

    public ResponseSaveTask(Context context, OnTaskExecuteListener listener) {
        super(listener);
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        if (rpcHelper == null) {
            rpcHelper = RPCHelper.getInstance(context);
        }

        try {
            ResponseSaveReq request = (ResponseSaveReq) params[0];

            rpcHelper.responseSave(request);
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
