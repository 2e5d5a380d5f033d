/*
 * Runs an app update check on a background worker thread, started either by the system or through
 * startManuCheckUpdate for a user-requested check. onHandleIntent first requires a network, then
 * skips automatic checks made within 8 hours of the last stored check time. Otherwise it calls the
 * update RPC and reads the "data" object of the reply. When an update is offered with a non-empty
 * url, feature text and md5, it opens the upgrade dialog and stores the need-update flag. Manual
 * checks always end with a local done broadcast, which carries an error extra on failure.
 */
package com.velritix.family.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.velritix.family.activity.UpgradeDialog;
import com.velritix.family.rpc.RPCHelper;
import com.velritix.family.util.JsonUtils;
import com.velritix.family.util.MLog;
import com.velritix.family.util.NetworkUtil;
import com.velritix.family.util.SharedPreferencesUtil;
import com.velritix.family.util.Util;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class CheckUpdateService extends IntentService {

	private static final String TAG = "CheckUpdateService";
	/**
	 * Set only by startManuCheckUpdate; when true, onHandleIntent ignores the 8-hour limit and
	 * reports the result by local broadcast.
	 */
	private static final String EXTRA_MANUE_CHECKUPDATE = "extra_manue_checkupdate";
	public static final String ACTION_MANU_CHECK_UPDATE_DONE="com.velritix.action.receiver.manu_checkupdate_done";
	public static final String EXTRA_MANUE_CHECKUPDATE_ERROR="extra_manue_checkupdate_error";
	public CheckUpdateService() {
		super(TAG);
	}

	public static void startManuCheckUpdate(Context cxt){
		Intent intent=new Intent(cxt,CheckUpdateService.class);
		intent.putExtra(EXTRA_MANUE_CHECKUPDATE, true);
		cxt.startService(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		MLog.logd(TAG, "[CheckUpdateService] oncreate");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Returns before reading or writing any state, so no timestamp is saved and no done
		// broadcast is sent, even for a manual check.
		if(!NetworkUtil.isNetworkAvailable(CheckUpdateService.this)){
			MLog.logd(TAG,"[CheckUpdateService] has no net!");
			return;
		}
		long lastCheckUpdateTime=SharedPreferencesUtil.getLongValue("key_last_check_update", 0L);
		long currTime=System.currentTimeMillis();
		// Math.abs keeps a stored time that lies in the future from giving a negative gap that
		// would always fall under the limit. For example, a time stored 2 h ahead gives 7,200,000
		// ms.
		long deltaTime=Math.abs(currTime-lastCheckUpdateTime);
		// Converts milliseconds to hours for the log only. 5,400,000 ms / 3,600,000 prints as
		// 1.5h.
		MLog.logd(TAG,"[CheckUpdateService] last check update time:"+new DecimalFormat().format(( deltaTime*1.0/ 3600000.0 ) * 1.0 )   +"h");
		boolean isManueCheckUpdate=intent.getBooleanExtra(EXTRA_MANUE_CHECKUPDATE, false);
		// 距上次检查不足 8 小时且不是手动检查时不处理
		if(deltaTime< 28800000L && !isManueCheckUpdate){
			MLog.logd(TAG,"[CheckUpdateService] do nothing!");
			return;
		}else{
			MLog.logd(TAG,"[CheckUpdateService] 8 hour or manu,check update...");
			RPCHelper helper=RPCHelper.getInstance(getApplicationContext());
			try {
				String versionCode=""+Util.getVersionCode(getApplicationContext());
				String result=helper.checkUpdate(versionCode , getApplicationContext());
				MLog.logd(TAG,"[CheckUpdateService] result:"+result);
				// Any missing key or unparsable reply throws here or in the reads below and goes
				// to the catch, which leaves the stored check time unchanged, so the next start
				// tries again.
				JSONObject obj=JsonUtils.getJsonObject(new JSONObject(result),"data");
				boolean needUpdate=obj.getBoolean("update");
				if(needUpdate){
					String url=obj.getString("url");
					String json=obj.getString("feature");
					String md5=obj.getString("md5");
					boolean isForceUpdate=obj.optBoolean("force");
					MLog.logd(TAG,"[CheckUpdateService] need update! url:"+url+" json:"+json+" md5:"+md5);
					// All three strings must be present before the dialog starts; otherwise the
					// offered update is recorded as not needed.
					if(TextUtils.isEmpty(url)||TextUtils.isEmpty(json)||TextUtils.isEmpty(md5) ){
						MLog.logd(TAG,"[CheckUpdateService] server error ! key string is null!");
						SharedPreferencesUtil.setNeedUpdate(false);
					}else{
						UpgradeDialog.startUpgradeDialog(CheckUpdateService.this, url, json, md5, isForceUpdate);
						SharedPreferencesUtil.setNeedUpdate(true);
					}
				}else{
					MLog.logd(TAG,"[CheckUpdateService] no need update!");
					SharedPreferencesUtil.setNeedUpdate(false);
				}
				// Saved only after a reply was fully handled, so the 8-hour window counts from the
				// last successful check.
				SharedPreferencesUtil.setLongValue("key_last_check_update", currTime);
				if(isManueCheckUpdate){
					LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(ACTION_MANU_CHECK_UPDATE_DONE));
				}
			} catch(Exception e){
				e.printStackTrace();
				MLog.logd(TAG,"[CheckUpdateService] exception!"+e.toString());
				// The error extra lets the listener tell a failed manual check apart from one that
				// completed.
				if(isManueCheckUpdate){
					Intent intent1=new Intent(ACTION_MANU_CHECK_UPDATE_DONE);
					intent1.putExtra(EXTRA_MANUE_CHECKUPDATE_ERROR, true);
					LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent1);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MLog.logd(TAG, "[CheckUpdateService] onDestory");
	}
}
