/*
 * Checks for an app update when the service is started. It builds an UpdateReq that lists this
 * package's name and version name, runs CheckReleaseTask, and on success broadcasts the returned
 * CheckReleaseResult as com.velritix.action.CheckVersionResult. The service stops itself once the
 * task succeeds or fails, or at once when the network state is not 1, in which case no request is
 * made. Exceptions thrown while building the request are printed and swallowed.
 */
package com.velritix.family.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.velritix.family.GlobalApplication;
import com.velritix.family.model.CheckReleaseResult;
import com.velritix.family.model.UpdateReq;
import com.velritix.family.model.data.AppVersion;
import com.velritix.family.model.data.Location;
import com.velritix.family.task.CheckReleaseTask;
import com.velritix.family.task.OnTaskExecuteListener;
import com.velritix.family.util.MLog;
import com.velritix.family.util.NetworkUtil;
import com.velritix.family.util.TaskUtils;
import com.velritix.family.util.Util;

import java.util.ArrayList;

/**
 * 检查App更新
 */
public class CheckReleaseService extends Service {
    public static final String TAG = CheckReleaseService.class.getSimpleName();
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try{
            // Only a state of exactly 1 leads to a request; any other value goes straight to
            // stopSelf.
            int networkState = NetworkUtil.getNetworkState(getApplicationContext());
            if(networkState == 1){
                UpdateReq releaseReq = new UpdateReq();
                AppVersion appVersion = new AppVersion();
                appVersion.setName(Util.getPackageName(getApplicationContext()));
                // The version name, not a numeric version code, is what goes into vcode.
                appVersion.setVcode(Util.getVersionName(getApplicationContext()));
                ArrayList<AppVersion> appVersions = new ArrayList<>();
                appVersions.add(appVersion);
                releaseReq.setModules(appVersions);
                // The location is sent with an empty address and coordinates 0,0, and the net
                // field is always the literal wifi, whatever the actual connection is.
                Location local = new Location();
                local.setAddr("");
                local.setLat(0);
                local.setLng(0);
                releaseReq.setLocation(local);
                releaseReq.setNet("wifi");
                TaskUtils.execute(new CheckReleaseTask(this, new OnTaskExecuteListener() {
                    @Override
                    public void onSucceed(Object obj) {
                        // The try covers the cast and the broadcast, so a failure there is only
                        // printed and the stopSelf call below still runs.
                        try{
                            super.onSucceed(obj);
                            MLog.logd(TAG, "check update success");

                            CheckReleaseResult result = (CheckReleaseResult) obj;
                            // A null result skips the broadcast but still stops the service.
                            if(result != null){
                                Intent intent1 = new Intent("com.velritix.action.CheckVersionResult");
                                intent1.putExtra("EXTRA_CHECK_RELEASE_RESULT",result);
                                // Every broadcast sent from this service carries false for
                                // EXTRA_IS_AUTO_CHECK_RELEASE.
                                intent1.putExtra("EXTRA_IS_AUTO_CHECK_RELEASE",false);
                                GlobalApplication.mApp.sendBroadcast(intent1);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        CheckReleaseService.this.stopSelf();
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        super.onFailed(e);
                        MLog.logd(TAG, "check update failed");
                        CheckReleaseService.this.stopSelf();
                    }
                }), releaseReq);
            } else {
                stopSelf();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        // On the branch with a request, stopSelf is called from the listener once the check
        // succeeds or fails.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
}
