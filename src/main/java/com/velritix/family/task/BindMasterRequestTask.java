/*
 * Sends a JuanReqData through RPCHelper.bindMasterRequest and parses the reply as a
 * RequestBindRsp, not the JuanRspData used by the accept and reject tasks, storing it in object.
 */
package com.velritix.family.task;

import android.content.Context;

import com.velritix.family.model.RequestBindRsp;
import com.velritix.family.model.data.JuanReqData;
import com.velritix.family.rpc.RPCHelper;
import com.velritix.family.util.JsonUtil;

public class BindMasterRequestTask extends CommonTask {
    
    private Context context;
    private RPCHelper rpcHelper;
    
    public BindMasterRequestTask(Context context, OnTaskExecuteListener listener) {
        super(listener);
        this.context = context;
    }

    
    @Override
    protected Boolean doInBackground(Object... param) {
        if (rpcHelper == null) {
            rpcHelper = RPCHelper.getInstance(context);
        }
        try {
            JuanReqData bindPushReq = (JuanReqData)param[0];
            String result = rpcHelper.bindMasterRequest(bindPushReq);
            
            object = JsonUtil.getObject( result, RequestBindRsp.class );
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including an RPC error or an unparseable reply, is saved here and the
            // task returns false.
            excption = e;
        }     
        return false;
    }
}
