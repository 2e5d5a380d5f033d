/*
 * Turns a started intent carrying a master id and a boolean result into an app-wide broadcast. A
 * true result gives the ConfigWifiSucceed action, and a false or missing result gives
 * ConfigWifiFailed; the master id is copied onto the broadcast in both cases. A null intent or an
 * empty master id ends the call without any broadcast.
 */
package com.velritix.family.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.velritix.family.GlobalApplication;
import com.velritix.family.util.MLog;

public class ADBInstallResultService extends Service {
	public static final String TAG = ADBInstallResultService.class.getSimpleName();
	

	@Override
	public void onCreate() {
		super.onCreate();
		MLog.logd(TAG, TAG+" onCreate.");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		MLog.logd(TAG, TAG + " onStartCommand");
		
		try {
			if(intent == null) return super.onStartCommand(intent, flags, startId);
			
			String masterId  = intent.getStringExtra("EXTRA_MASTER_ID");
			// Defaults to false, so an intent without EXTRA_RESULT is reported as a failure.
			boolean rslt = intent.getBooleanExtra("EXTRA_RESULT", false);
			
			MLog.logd(TAG, String.format("masterId=%s, rslt=%s", masterId, rslt));
			
			if(TextUtils.isEmpty(masterId)) return super.onStartCommand(intent, flags, startId);
			
			Intent bdIntent = new Intent();
			bdIntent.putExtra("EXTRA_MASTER_ID", masterId);
			
			if(rslt) {
				bdIntent.setAction("com.velritix.action.ConfigWifiSucceed");
			}
			else {
				bdIntent.setAction("com.velritix.action.ConfigWifiFailed");
			}
			
			// Sent through the application instance held in GlobalApplication.mApp, not through
			// this service's own context.
			GlobalApplication.mApp.sendBroadcast(bdIntent);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}


	@Override
	public IBinder onBind(Intent arg0) {
		MLog.logd(TAG, TAG+" onBind.");
		return null;
	}
	
	@Override
	public void onDestroy() {
		MLog.logd(TAG + " onDestroy, try to cleanup and restart.");
		super.onDestroy();
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
}
