/*
 * Sends the JuanReqData in params[0] to RPCHelper.updateDeviceRemark and parses the returned JSON
 * string into a JuanRspData kept in object. A cast, call or parse failure is stored in excption,
 * and the task returns false without assigning object.
 */
package com.velritix.family.task;

import android.content.Context;

import com.velritix.family.model.data.JuanReqData;
import com.velritix.family.model.data.JuanRspData;
import com.velritix.family.rpc.RPCHelper;
import com.velritix.family.util.JsonUtil;

/**
 * 功能描述：更新设备备注
 */
public class UpdateDeviceRemarkTask extends CommonTask{

    private RPCHelper rpcHelper;
    private Context context;
    
    public UpdateDeviceRemarkTask(Context context, OnTaskExecuteListener listener) {
        super(listener);

        this.context = context;
    }
    
    @Override
    protected Boolean doInBackground(Object... params) {
        if (rpcHelper == null) {
            rpcHelper = RPCHelper.getInstance(context);
        }
        
        boolean result = false;
        try {
            JuanReqData data = (JuanReqData)params[0];
            String jsonStr = rpcHelper.updateDeviceRemark(data);
            object = JsonUtil.getObject(jsonStr, JuanRspData.class);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            excption = e;
        }
        return result;
    }

}
