/*
 * On each start, the service stores the master id from the intent in the shared AppConfig state,
 * shows a toast, starts ADBInstallResultService and then calls ADBSocketUtil.startServerSocket to
 * receive commands. These steps run in that order inside one try, so any exception is printed and
 * shown as a toast rather than ending the call. onBind returns null, so the service can only be
 * started, not bound.
 */
package com.velritix.family.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.velritix.family.AppConfig;
import com.velritix.family.R;
import com.velritix.family.util.ADBSocketUtil;
import com.velritix.family.util.MLog;
import com.velritix.family.util.Toaster;

public class ADBChargeService extends Service {
	private static final String TAG = ADBChargeService.class.getSimpleName();
	

	@Override
	public void onCreate() {
		super.onCreate();
		MLog.logd(TAG, " onCreate.");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		MLog.logd(TAG, " onStartCommand");
		
		try {
			// Cleared first so that a failed read, for example on a null intent, leaves no earlier
			// master id behind.
			AppConfig.adbMasterId = null;
			AppConfig.adbMasterId = intent.getStringExtra("EXTRA_MASTER_ID");
			
			Toaster.show(R.string.connect_master);
			
			//开启结果上报的service
			Intent serviceIntent = new Intent(this, ADBInstallResultService.class);
			startService(serviceIntent);
			
			//开启通信， 接受命令
			ADBSocketUtil.startServerSocket();
			
		} catch (Exception e) {
			e.printStackTrace();
			Toaster.show("e:" + e.getMessage());
		}
		
		return super.onStartCommand(intent, flags, startId);
	}


	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		MLog.logd(TAG, " onDestroy, try to cleanup and restart.");
		super.onDestroy();
	}
	
	@Override
	public void onLowMemory() {
		MLog.logd(TAG, " onLowMemory ");
		super.onLowMemory();
	}
}
