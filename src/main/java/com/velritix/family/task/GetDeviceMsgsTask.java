package com.velritix.family.task;

import android.content.Context;

import com.velritix.family.model.DeviceMsgRsp;
import com.velritix.family.model.data.JuanReqData;
import com.velritix.family.model.data.Msg;
import com.velritix.family.rpc.RPCHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备端消息
 *
 */
public class GetDeviceMsgsTask extends CommonTask {

	private RPCHelper rpcHelper;
	private Context context;
	
	public GetDeviceMsgsTask(Context context, OnTaskExecuteListener listener) {
		super(listener);
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		if(rpcHelper == null){
			rpcHelper = RPCHelper.getInstance(context);
		}
		try {
			Thread.sleep(1000);
			
			JuanReqData reqData = (JuanReqData)params[0];
			
			List<Msg> msgs = new ArrayList<Msg>();
			DeviceMsgRsp rtn = new DeviceMsgRsp();
			
			for(int i=0;i<20; i++){
				msgs.add(Msg.fromTest(i));
			}
			
			rtn.setDatas(msgs);
			
			object = rtn;
			
			

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			excption = e;
		}
		
		return false;
	}

}
