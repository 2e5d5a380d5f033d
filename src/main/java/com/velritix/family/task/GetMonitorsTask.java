package com.velritix.family.task;

import android.content.Context;

import com.velritix.family.model.data.JuanReqData;
import com.velritix.family.model.data.Monitor;
import com.velritix.family.rpc.RPCHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取孩子布丁列表
 *
 */
public class GetMonitorsTask extends CommonTask {

	private RPCHelper rpcHelper;
	private Context context;
	
	public GetMonitorsTask(Context context, OnTaskExecuteListener listener) {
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
			
			Monitor m;
			List<Monitor> monitors = new ArrayList<Monitor>();
			
			m = new Monitor();
			m.setName("我的布丁1");
			m.setState(1);
			monitors.add(m);
			
			m = new Monitor();
			m.setName("我的布丁2");
			m.setState(2);
			monitors.add(m);
			
			m = new Monitor();
			m.setName("我的布丁3");
			m.setState(3);
			monitors.add(m);
			
			object = monitors;

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			excption = e;
		}
		
		return false;
	}

}
