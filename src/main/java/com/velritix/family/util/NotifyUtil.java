package com.velritix.family.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.velritix.family.GlobalApplication;
import com.velritix.family.R;
import com.velritix.family.activity.HomeActivity;
import com.velritix.family.activity.MsgCenterActivity;
import com.velritix.family.activity.VideoPlayerActivity3;
import com.velritix.family.model.data.Msg;
import com.velritix.family.model.data.MsgData;
import com.velritix.family.model.push.PushMsg;
import com.velritix.family.service.AllowBindService;

/**
 * Status bar notifications of pushed messages. Ids: 101 plain notices (open home), 102 bind
 * requests, 103 messages for the message centre (102 and 103 are cleared when it opens from a
 * notification), 104 sensor and motion alarms, 105 the update download (UpdateDownloadService),
 * 106 text-only notices, 107 robot videos.
 */
public class NotifyUtil {

    private static final int ID_BASE = 101;
    private static final int ID_REQ_BIND = 102;
    private static final int ID_MSG_CENTER = 103;
    private static final int ID_ALARM = 104;
    private static final int ID_PROGRESS = 105;
    private static final int ID_ONLY = 106;
    private static final int ID_VIDEO = 107;

    public static NotificationManager mNotificationManager = (NotificationManager) GlobalApplication.mApp
            .getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * A notice that opens the app's home screen.
     */
    public static void showBaseNotifier(Msg msg) {
        Intent intent = new Intent(GlobalApplication.mApp, HomeActivity.class);
        notify(ID_BASE, getTitle(msg.getMasterId()), msg.getContent(), activityIntent(ID_BASE, intent), false);
    }

    /**
     * A notice that opens the message centre, on the message's robot.
     */
    public static void showBaseNotifierToMsgCenter(Msg msg) {
        notify(ID_MSG_CENTER, getTitle(msg.getMasterId()), msg.getContent(),
                activityIntent(ID_MSG_CENTER, msgCenterIntent(msg.getMasterId())), false);
    }

    /**
     * A notice that only shows its text.
     */
    public static void showOnlyNotifier(String content) {
        notify(ID_ONLY, GlobalApplication.mApp.getString(R.string.app_name), content, null, false);
    }

    /**
     * The robot recorded a video: opens the video screen.
     */
    public static void showBaseNotifierToVideo(PushMsg pushMsg) {
        Intent intent = new Intent(GlobalApplication.mApp, VideoPlayerActivity3.class);
        String content = pushMsg.getAps() == null ? null : pushMsg.getAps().getContent();
        notify(ID_VIDEO, getTitle(pushMsg.getMcid()), content, activityIntent(ID_VIDEO, intent), false);
    }

    /**
     * A sensor (alarmType 1) or motion detection (9) alarm: opens home, which plays the alarm
     * animation for that robot.
     */
    public static void showPushMsgNotifier(Msg msg, int alarmType) {
        Intent intent = new Intent(GlobalApplication.mApp, HomeActivity.class);
        intent.putExtra("EXTRA_MOTION_ALARM", alarmType);
        intent.putExtra("EXTRA_MASTER_ID", msg.getMasterId());
        notify(ID_ALARM, getTitle(msg.getMasterId()), msg.getContent(), activityIntent(ID_ALARM, intent), true);
    }

    /**
     * Someone asks to join a robot: opens the message centre (allow or deny there) and offers
     * "allow" directly (AllowBindService).
     */
    public static void showReqBindNotifier(MsgData msgData) {
        Msg msg = msgData.getMsg();
        Intent allow = new Intent(GlobalApplication.mApp, AllowBindService.class);
        allow.putExtra("EXTRA_MSG_DATA", msgData);
        PendingIntent allowIntent = PendingIntent.getService(GlobalApplication.mApp, ID_REQ_BIND, allow, pendingFlags());

        NotificationCompat.Builder builder = builder(getTitle(msg.getMasterId()), msg.getContent(),
                activityIntent(ID_REQ_BIND, msgCenterIntent(msg.getMasterId())), true);
        builder.addAction(0, GlobalApplication.mApp.getString(R.string.req_bind_allow), allowIntent);
        mNotificationManager.notify(ID_REQ_BIND, builder.build());
    }

    /**
     * Shows a download progress notification (id 105) and returns its builder; the caller updates
     * the progress and notifies again under 105.
     */
    public static NotificationCompat.Builder showProgressNotifier(String title, String content, boolean indeterminate) {
        NotificationCompat.Builder builder = builder(title, content, null, false);
        builder.setProgress(100, 0, indeterminate);
        mNotificationManager.notify(ID_PROGRESS, builder.build());
        return builder;
    }

    private static void notify(int id, String title, String content, PendingIntent contentIntent, boolean alert) {
        mNotificationManager.notify(id, builder(title, content, contentIntent, alert).build());
    }

    private static NotificationCompat.Builder builder(String title, String content, PendingIntent contentIntent, boolean alert) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(GlobalApplication.mApp)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(content)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }
        if (alert) {
            builder.setDefaults(Notification.DEFAULT_ALL).setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        return builder;
    }

    /**
     * The robot's name, or the app's name when the robot is unknown.
     */
    private static String getTitle(String masterId) {
        String name = TextUtils.isEmpty(masterId) ? null : AccountUtil.getMasterNameById(masterId);
        return TextUtils.isEmpty(name) ? GlobalApplication.mApp.getString(R.string.app_name) : name;
    }

    private static Intent msgCenterIntent(String masterId) {
        Intent intent = new Intent(GlobalApplication.mApp, MsgCenterActivity.class);
        intent.putExtra("EXTRA_NOTIFY_TO_MSGCENTER", true);
        intent.putExtra("EXTRA_MASTER_ID", masterId);
        return intent;
    }

    private static PendingIntent activityIntent(int requestCode, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(GlobalApplication.mApp, requestCode, intent, pendingFlags());
    }

    private static int pendingFlags() {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }
}
