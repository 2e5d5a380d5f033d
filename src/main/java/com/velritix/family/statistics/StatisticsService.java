/*
 * Receives an intent carrying a raw push message and passes its content to
 * StatisticsUtil.statisticsPushSuccess. This runs on the IntentService worker thread, which
 * handles queued intents one at a time, and only when the device has a network.
 */
package com.velritix.family.statistics;

import android.app.IntentService;
import android.content.Intent;

import com.velritix.family.util.MLog;
import com.velritix.family.util.NetworkUtil;

/**
 * 上报推送到达率结果的service
 */
public class StatisticsService extends IntentService {

    public static final String ACTION_STATISTICS_PUSH_SUCCESS_RATE = "statistics_push_success_rate";

    public StatisticsService() {
        super("PushControllerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Without a network the intent is dropped, not retried.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            MLog.logd("PushControllerService", "[PushControllerService] has no net!");
            return;
        }
        if (intent != null) {
            if (ACTION_STATISTICS_PUSH_SUCCESS_RATE.equals(intent.getAction())) {
                StatisticsUtil.statisticsPushSuccess(intent.getStringExtra("EXTRA_PUSH_MSG_CONTENT"));
            }
        }
    }
}
