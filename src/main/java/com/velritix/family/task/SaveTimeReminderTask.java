/*
 * Sends the SaveTimeReminderDataReq in params[0] through RPCHelper.saveTimeReminderDatas and
 * ignores the reply. Success means only that no exception was thrown. An ApiException is stored in
 * excption; any other exception is just printed. Both return false.
 */
package com.velritix.family.task;

import android.content.Context;

import com.velritix.family.model.SaveTimeReminderDataReq;
import com.velritix.family.rpc.RPCHelper;
import com.velritix.family.rpc.exception.ApiException;

public class SaveTimeReminderTask extends CommonTask {
    private Context context;

    private RPCHelper rpcHelper;

    public SaveTimeReminderTask(Context context, OnTaskExecuteListener listener) {
        super(listener);
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        if (rpcHelper == null) {
            rpcHelper = RPCHelper.getInstance(context);
        }

        try {
            SaveTimeReminderDataReq request = (SaveTimeReminderDataReq) params[0];
            rpcHelper.saveTimeReminderDatas(request);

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
