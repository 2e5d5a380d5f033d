/*
 * Uploads the file whose path is params[0].toString() through RPCHelper.uploadRecordeVoice and
 * parses the JSON reply into an UploadRecordeVoiceRsp stored in object. A null first parameter
 * throws inside the try. Like a failed upload or parse, it ends in excption and a false result.
 */
package com.velritix.family.task;

import android.content.Context;

import com.velritix.family.model.UploadRecordeVoiceRsp;
import com.velritix.family.rpc.RPCHelper;
import com.velritix.family.util.JsonUtil;

/**
 * 功能描述：上传语音
 */
public class UploadRecordVoiceTask extends CommonTask{

    private RPCHelper rpcHelper;
    private Context context;
    
    public UploadRecordVoiceTask(Context context, OnTaskExecuteListener listener) {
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
            String filePath = params[0].toString();

            String jsonStr = rpcHelper.uploadRecordeVoice(filePath);
            object = JsonUtil.getObject(jsonStr, UploadRecordeVoiceRsp.class);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            excption = e;
        }
        return result;
    }

}
