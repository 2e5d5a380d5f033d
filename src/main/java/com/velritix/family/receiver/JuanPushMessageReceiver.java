/*
 * Handles Baidu push SDK callbacks for bind and unbind results, pass-through messages,
 * notification clicks and tag operations. A successful bind sets a persistent bind flag, publishes
 * the returned ids through the static Base.BaiduBindData, and, when a user is logged in, sends the
 * channel id to the server with BindPushIdTask. Each pass-through message is handed to one of two
 * services as an intent extra, chosen by whether StatisticsUtil recognises it as a statistics
 * message. The static hasBind and setBind read and write the one "bind_flag" preference, and
 * onBind and onUnbind use setBind to keep it in step with the SDK's results. Each callback that
 * does more than log catches and prints its own exceptions, so none escapes to the SDK.
 */
package com.velritix.family.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.velritix.family.Base;
import com.velritix.family.model.BindPushIdReq;
import com.velritix.family.model.data.BaiduBind;
import com.velritix.family.service.PushControllerService;
import com.velritix.family.statistics.StatisticsService;
import com.velritix.family.statistics.StatisticsUtil;
import com.velritix.family.task.BindPushIdTask;
import com.velritix.family.util.AccountUtil;
import com.velritix.family.util.MLog;
import com.velritix.family.util.TaskUtils;

import java.util.List;

public class JuanPushMessageReceiver extends PushMessageReceiver {
    public static final String TAG = JuanPushMessageReceiver.class.getSimpleName();

    @Override
    /**
     *调用PushManager.startWork后，sdk将对push
     *服务器发起绑定请求，这个过程是异步的。绑定请求的结果通过onBind返回。
     * 如果您需要用单播推送，需要把这里获取的channel id和user id上传到应用server中，再调用server接口用channel id和user id给单个手机或者用户推送。
     *
     * @param context   BroadcastReceiver的执行Context
     * @param errorCode 绑定接口返回值，0 - 成功
     * @param appid     应用id。errorCode非0时为null
     * @param userId    应用user id。errorCode非0时为null
     * @param channelId 应用channel id。errorCode非0时为null
     * @param requestId 向服务端发起的请求id。在追查问题时有用；
     */
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {

        try {
            String responseString = "onBind errorCode=" + errorCode + " appid=" + appid + " userId=" + userId + " channelId=" + channelId + " requestId=" + requestId;
            MLog.logd(TAG, responseString);

            // Only errorCode 0 counts as success; any other code leaves the stored flag and
            // Base.BaiduBindData unchanged.
            if (errorCode == 0) {
                setBind(context, true);
                BaiduBind baiduBind = new BaiduBind();
                baiduBind.setAppId(appid);
                baiduBind.setUserId(userId);
                baiduBind.setChannelId(channelId);
                baiduBind.setRequestId(requestId);
                // Replaces whatever bind data an earlier successful bind left in the static Base
                // field.
                Base.BaiduBindData = baiduBind;

                // Server registration needs a logged-in account; with nobody logged in, only the
                // local flag and Base.BaiduBindData are updated.
                if (AccountUtil.isLogin()) {
                    BindPushIdReq req = new BindPushIdReq();
                    // The channel id, not the user id, is sent as the push id.
                    req.setPushid(baiduBind.getChannelId());
                    // The task gets a null second argument and its result is not observed here.
                    TaskUtils.execute(new BindPushIdTask(context, null), req);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 接收透传推送的函数。
     *
     * @param context             上下文
     * @param message             推送的消息
     * @param customContentString 自定义内容,为空或者json字符串
     */
    @Override
    public void onMessage(Context context, String message, String customContentString) {
        try {
            MLog.logi(TAG, "透传消息 message=\"" + message + "\" customContentString=" + customContentString);

            Intent service = null;
            // Statistics messages go to StatisticsService with the action
            // "statistics_push_success_rate"; all others go to PushControllerService with no
            // action set.
            if (StatisticsUtil.isStatisticsPushMsg(message)) {
                service = new Intent(context, StatisticsService.class);
                service.setAction("statistics_push_success_rate");
            } else {
                service = new Intent(context, PushControllerService.class);
            }

            // Both services receive only the raw message text under EXTRA_PUSH_MSG_CONTENT;
            // customContentString is logged but not forwarded.
            service.putExtra("EXTRA_PUSH_MSG_CONTENT", message);
            context.startService(service);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 接收通知到达的函数。
     *
     * @param context             上下文
     * @param title               推送的通知的标题
     * @param description         推送的通知的描述
     * @param customContentString 自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationArrived(Context context, String title, String description, String customContentString) {

    }

    /**
     * 接收通知点击的函数。
     *
     * @param context             上下文
     * @param title               推送的通知的标题
     * @param description         推送的通知的描述
     * @param customContentString 自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationClicked(Context context, String title, String description, String customContentString) {
        try {
            String notifyString = "通知点击 title=\"" + title + "\" description=\"" + description + "\" customContent=" + customContentString;
            MLog.logd(TAG, notifyString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The three tag callbacks only log their arguments and change no state.
     */
    @Override
    public void onSetTags(Context context, int errorCode, List<String> sucessTags,
                          List<String> failTags, String requestId) {
        String responseString = "onSetTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        MLog.logd(TAG, responseString);
    }

    @Override
    public void onDelTags(Context context, int errorCode, List<String> sucessTags,
                          List<String> failTags, String requestId) {
        String responseString = "onDelTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        MLog.logd(TAG, responseString);
    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
        String responseString = "onListTags errorCode=" + errorCode + " tags="
                + tags;
        MLog.logd(TAG, responseString);
    }

    /**
     * 接收Unbind函数的返回值。
     *
     * @param context
     * @param errorCode
     * @param requestId
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        try {
            String responseString = "onUnbind errorCode=" + errorCode + " requestId = " + requestId;
            MLog.logd(TAG, responseString);

            // 解绑定成功，设置未绑定flag
            if (errorCode == 0) {
                // Stored as "not" rather than removed, so hasBind returns false afterwards; a
                // failed unbind leaves the previous flag in place.
                setBind(context, false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * True only when "bind_flag" equals "ok" ignoring case; a missing key reads as the empty
     * default, so a missing key, "not" and a read exception all give false.
     */
    public static boolean hasBind(Context context) {
        try {

            String flag = PreferenceManager.getDefaultSharedPreferences(context).getString("bind_flag", "");
            if ("ok".equalsIgnoreCase(flag)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Writes "ok" for true and "not" for false under the key hasBind reads; commit() writes
     * synchronously on the calling thread.
     */
    public static void setBind(Context context, boolean flag) {
        try {
            String flagStr = "not";
            if (flag) {
                flagStr = "ok";
            }
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString("bind_flag", flagStr);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
