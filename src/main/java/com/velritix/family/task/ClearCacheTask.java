/*
 * Runs FileUtil.clearCache in the background. It returns true if the call completes, and false,
 * with the exception kept in excption, if it throws.
 */
package com.velritix.family.task;

import com.velritix.family.util.FileUtil;

/**
 * 清除缓存
 */
public class ClearCacheTask extends CommonTask {

	public ClearCacheTask(OnTaskExecuteListener listener) {
		super(listener);
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		try
		{
			FileUtil.clearCache();
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			excption = e;
		}
		return false;
	}
	
}
