/*
 * Requests a code for the JuanReqData in params[0] and parses the JSON reply into a ValidCodeRsp
 * stored in object. The helper is fetched inside the try, so a failure there is also caught.
 */
package com.velritix.family.task;

import android.content.Context;

import com.velritix.family.model.ValidCodeRsp;
import com.velritix.family.model.data.JuanReqData;
import com.velritix.family.rpc.RPCHelper;
import com.velritix.family.util.JsonUtil;

/**
 * 功能描述：发送验证码
 */
public class SendValidCodeTask extends CommonTask{
    private RPCHelper rpcHelper;
    private Context context;
    
    public SendValidCodeTask(Context context, OnTaskExecuteListener listener) {
        super(listener);

        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        boolean result = false;
        try {
            if (rpcHelper == null) {
                rpcHelper = RPCHelper.getInstance(context);
            }
            JuanReqData data = (JuanReqData)params[0];
            String jsonStr = rpcHelper.sendValidCode(data);

            // A parse failure is handled like a send failure: the result stays false and the
            // exception is kept in excption.
            object = JsonUtil.getObject(jsonStr, ValidCodeRsp.class);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            excption = e;
        }
        return result;
    }
    
   


}
