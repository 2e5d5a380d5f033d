/*
 * Installs an application file as soon as a start request arrives. onStartCommand reads the
 * "EXTRA_FILE" path on the calling thread and passes it to IntentUtil.installApplication before
 * handing the intent to the IntentService queue. onHandleIntent and the other lifecycle overrides
 * only log and defer to the base class.
 */
package com.velritix.family.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.velritix.family.util.IntentUtil;
import com.velritix.family.util.MLog;

public class InstallerService extends IntentService {
	
	public static final String TAG = InstallerService.class.getSimpleName();


	public InstallerService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		MLog.logd(TAG, "onHandleIntent");
	}

	@Override
	public void onCreate() {
		MLog.logd(TAG, "onCreate");
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		MLog.logd(TAG, "onBind");
		return super.onBind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		MLog.logd(TAG, "onStartCommand");
		// A missing extras bundle makes the getString call below throw, and the catch absorbs it.
		Bundle bundle = intent.getExtras();
		try {
			String fileUrl = bundle.getString("EXTRA_FILE");
			// An empty path skips the install but still goes through the base call, so the intent
			// is queued exactly as on success.
			if (TextUtils.isEmpty(fileUrl)) {
				return super.onStartCommand(intent, flags, startId);
			}
			IntentUtil.installApplication(fileUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Queues the intent for onHandleIntent, which only logs, and returns the base class's
		// restart mode.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void setIntentRedelivery(boolean enabled) {
		MLog.logd(TAG, "setIntentRedelivery");
		super.setIntentRedelivery(enabled);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		MLog.logd(TAG, "onStart");
		super.onStart(intent, startId);
	}
	
	
	@Override
	public void onDestroy() {
		MLog.logd(TAG, "onDestroy");
		super.onDestroy();
	}

}
