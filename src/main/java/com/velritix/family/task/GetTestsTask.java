package com.velritix.family.task;

import android.content.Context;

import com.velritix.family.model.data.Test;
import com.velritix.family.rpc.RPCHelper;

import java.util.ArrayList;

public class GetTestsTask extends CommonTask {

	private RPCHelper rpcHelper;
	private Context context;
	
	public GetTestsTask(Context context, OnTaskExecuteListener listener) {
		super(listener);
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		if(rpcHelper == null){
			rpcHelper = RPCHelper.getInstance(context);
		}
		try {
			Thread.sleep(2000);
			
			int i = 0;
			if(params!=null && params.length>0){
				i= Integer.parseInt(params[0].toString());
			}
			
			ArrayList<Test> list = new ArrayList<Test>();
			
			list.add(Test.fromTest(i*10 + 0));
			list.add(Test.fromTest(i*10 + 1));
			list.add(Test.fromTest(i*10 + 2));
			list.add(Test.fromTest(i*10 + 3));
			list.add(Test.fromTest(i*10 + 4));
			list.add(Test.fromTest(i*10 + 5));
			list.add(Test.fromTest(i*10 + 6));
			list.add(Test.fromTest(i*10 + 7));
			list.add(Test.fromTest(i*10 + 8));
			list.add(Test.fromTest(i*10 + 9));
			object = list;
			
			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			excption = e;
		}
		
		return false;
	}

}
