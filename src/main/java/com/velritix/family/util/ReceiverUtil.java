package com.velritix.family.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Closes a login or registration screen once the account has signed in from another screen
 * (broadcast com.velritix.action.Login, see IntentUtil.sendLoginBroadcast).
 */
public class ReceiverUtil {

    private final Activity activity;
    private BroadcastReceiver loginReceiver;

    public ReceiverUtil(Activity activity) {
        this.activity = activity;
    }

    public void onCreate() {
        onDestroy();
        loginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        };
        activity.registerReceiver(loginReceiver, new IntentFilter("com.velritix.action.Login"));
    }

    public void onDestroy() {
        if (loginReceiver != null) {
            activity.unregisterReceiver(loginReceiver);
            loginReceiver = null;
        }
    }
}
