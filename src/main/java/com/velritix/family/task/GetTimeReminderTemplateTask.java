package com.velritix.family.task;

import android.content.Context;

import com.velritix.family.model.GetTimeReminderTemplateReq;
import com.velritix.family.model.TimeReminderTemplateRsp;
import com.velritix.family.rpc.RPCHelper;
import com.velritix.family.util.JsonUtil;

public class GetTimeReminderTemplateTask  extends CommonTask {
	private RPCHelper rpcHelper;
	private Context context;

	public GetTimeReminderTemplateTask(Context context,
			OnTaskExecuteListener listener) {
		super(listener);
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		if (rpcHelper == null) {
			rpcHelper = RPCHelper.getInstance(context);
		}
		try {
			GetTimeReminderTemplateReq req = (GetTimeReminderTemplateReq) params[0];
			String data = rpcHelper.getTimeReminderTemplateDatas(req);
			object = JsonUtil.getObject(data, TimeReminderTemplateRsp.class);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			excption = e;
		}

		return false;
	}

}
