/*
 * Sends the JuanHttpMasterCmd in params[0] through RPCHelper and stores whatever sendMasterCmd
 * returns in object. Any exception is kept in excption and makes the result false.
 */
package com.velritix.family.task;

import android.content.Context;

import com.velritix.family.model.data.JuanHttpMasterCmd;
import com.velritix.family.rpc.RPCHelper;

/**
 * 功能描述：发送指令
 */
public class SendMasterCmdTask extends CommonTask{
	private RPCHelper rpcHelper;
	private Context context;
	
	public SendMasterCmdTask(Context context,
                             OnTaskExecuteListener listener) {
		super(listener);

		this.context = context;
	}
	
	/**
	 * This constructor leaves context null, and that null is what RPCHelper.getInstance receives.
	 */
	public SendMasterCmdTask(OnTaskExecuteListener listener) {
        super(listener);
    }

    @Override
	protected Boolean doInBackground(Object... params) {
		if (rpcHelper == null) {
			rpcHelper = RPCHelper.getInstance(context);
		}
		boolean result = false;
		try {
			JuanHttpMasterCmd data = (JuanHttpMasterCmd)params[0];
			object = rpcHelper.sendMasterCmd(data);
			
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			excption = e;
		}
		return result;
	}

}
