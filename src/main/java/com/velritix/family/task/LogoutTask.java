/*
 * Calls the logout RPC with the JuanReqData in params[0], then clears AccountUtil's cache and the
 * shared preferences through FileUtil. The reply is not parsed, and object is left unset. An
 * ApiException is kept in excption; every exception returns false.
 */
package com.velritix.family.task;

import android.content.Context;

import com.velritix.family.model.data.JuanReqData;
import com.velritix.family.rpc.RPCHelper;
import com.velritix.family.rpc.exception.ApiException;
import com.velritix.family.util.AccountUtil;
import com.velritix.family.util.FileUtil;

public class LogoutTask extends CommonTask {
    private Context context;

    private RPCHelper rpcHelper;

    public LogoutTask(Context context, OnTaskExecuteListener listener) {
        super(listener);
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        if (rpcHelper == null) {
            rpcHelper = RPCHelper.getInstance(context);
        }
        try {
            JuanReqData juanReqData = (JuanReqData) params[0];
            rpcHelper.logout(juanReqData);

            // Local data is cleared only after logout returns without throwing. If the call fails,
            // the cached account and preferences stay in place.
            AccountUtil.clearCache();
            FileUtil.cleanSharedPreference();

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
