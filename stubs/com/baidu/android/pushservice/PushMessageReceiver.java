// Stand-in for Baidu push PushMessageReceiver: turns the broadcasts PushManager sends (bind result, pass-through
// message, without custom content) into the callbacks.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    public static final String METHOD_BIND = "method_bind";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_MESSAGE.equals(action)) {
            onMessage(context, intent.getStringExtra("message_string"), null);
        } else if (ACTION_RECEIVE.equals(action) && METHOD_BIND.equals(intent.getStringExtra("method"))) {
            onBind(context, intent.getIntExtra("error_msg", 0), intent.getStringExtra("appid"),
                    intent.getStringExtra("user_id"), intent.getStringExtra("channel_id"), intent.getStringExtra("request_id"));
        }
    }

    public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description, String customContentString);

    public abstract void onNotificationArrived(Context context, String title, String description, String customContentString);
}
