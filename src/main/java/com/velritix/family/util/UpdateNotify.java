/*
 * Shows app-update download progress as one custom-layout system notification, then turns that
 * same notification into a success or failure message. showNotification builds the notification
 * lazily on its first call and posts each progress change. The single notification field is shared
 * by every method. showNotifySuccess and showNotifyFailed do nothing until showNotification has
 * run at least once. Every post uses the same id, so each call replaces the earlier entry instead
 * of adding a new one.
 */
package com.velritix.family.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.velritix.family.R;
import com.velritix.family.activity.SplashActivity;

import java.io.File;
import java.lang.reflect.Field;

public class UpdateNotify {

    @SuppressWarnings("unused")
    public static final String SET_STATUS = "com.qihoo360.contacts.set_status";
    @SuppressWarnings("unused")
    public final static String ACTION_RESET_MYSTATE = "com.qihoo360.contacts.state.resetmystate";
    @SuppressWarnings("unused")
    public final static String ACTION_CHANGE_MYSTATE = "com.qihoo360.contacts.state.changemystate";
    @SuppressWarnings("unused")
    public final static String ACTION_UPDATE_MYSTATE = "com.qihoo360.contacts.state.updatemystate";
    private Notification notification = null;

    /**
     * A fixed id is shared by all notify calls, so progress, success and failure updates replace
     * one another in the shade.
     */
    private static int getNotifyId(){
        return 110110;
    }

    private int getIconResId() {
        return R.drawable.ic_launcher;
    }


    /**
     * Pushes the current progress into the custom layout. The bar's maximum is 100, so progress is
     * expected as a percentage: 42 fills the bar to 42 of 100 and the label reads "42%". The text
     * colour comes from NotificationConfigure so the label matches the system's notification text.
     */
    private void updateProgressViews(Notification notification, Context context, int progress) {
        int color = NotificationConfigure.getSystemNotificationTextColor(context);
        notification.contentView.setTextColor(R.id.progress_txt, color);
        notification.contentView.setImageViewResource(R.id.iv_status0, R.drawable.ic_launcher);
        notification.contentView.setProgressBar(R.id.progress, 100, progress, false);
        notification.contentView.setViewVisibility(R.id.progress, View.VISIBLE);
        notification.contentView.setTextViewText(R.id.progress_txt, progress+ "%" );
    }

    /**
     * The notification is built only when the field is null, so later calls just refresh progress
     * and keep the existing views. On API levels below 16 the basic builder is used; otherwise the
     * ongoing variant is used.
     */
    public void showNotification(Context context, int progress){

        if (notification == null){
            if (Build.VERSION.SDK_INT < 16) { //4.1之前，用基本Notification
                notification = createBasicNotification(context);
            } else {
                notification = createOngoingNotification(context);
            }
        }
        updateProgress(context, progress);
    }

    @SuppressWarnings("unused")
    public void showNotifySuccess(Context context ){
        // This guard makes a call before showNotification a silent no-op.
        if (notification != null){
            notification.contentView.setTextColor(R.id.progress_txt, NotificationConfigure.getSystemNotificationTextColor(context));
            //设置前面的小图标
            notification.contentView.setImageViewResource(R.id.iv_status0, R.drawable.ic_launcher);
            notification.contentView.setViewVisibility(R.id.progress, View.GONE);
            notification.contentView.setTextViewText(R.id.progress_txt, context.getString(R.string.update_app_success));
            // Plain assignment replaces all earlier flags, including FLAG_ONGOING_EVENT, so the
            // finished notification can be dismissed and is cleared when tapped.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            // 安装
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.setDataAndType(
                    Uri.fromFile(new File(FileUtil.getUpdateApkFilePath())),
                    "application/vnd.android.package-archive");
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 5 with FLAG_UPDATE_CURRENT is also used by showNotifyFailed, so
            // whichever ran last sets the extras of the shared PendingIntent.
            PendingIntent intent = PendingIntent.getActivity(context, 5, installIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            notification.contentIntent = intent;
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting under the same id turns the progress entry into the install prompt, which
            // opens the downloaded APK from FileUtil's update path.
            mNotificationManager.notify(getNotifyId(), notification);

        }
    }

    @SuppressWarnings("unused")
    public void showNotifyFailed(Context context){
        if (notification != null){
            notification.contentView.setTextColor(R.id.progress_txt, NotificationConfigure.getSystemNotificationTextColor(context));
            //设置前面的小图标
            notification.contentView.setImageViewResource(R.id.iv_status0, R.drawable.ic_launcher);
            notification.contentView.setViewVisibility(R.id.progress, View.GONE);
            notification.contentView.setTextViewText(R.id.progress_txt, context.getString(R.string.update_app_failed));
            // As in the success case, assignment drops the ongoing flag so the failure entry can
            // be dismissed; tapping it opens SplashActivity in a new task.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            Intent intent = new Intent(context, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 5, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            notification.contentIntent = pendingIntent;
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(getNotifyId(), notification);
        }
    }

    @SuppressWarnings("deprecation")
    private Notification createBasicNotification(Context context) {
        int resid = getIconResId();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(resid);
        builder.setAutoCancel(false);
        builder.setPriority(Integer.MAX_VALUE);
        notification = builder.build();
        // The custom view is attached after build() and starts at 0%. The same RemoteViews is then
        // reused as the expanded view.
        notification.contentView = createRemoteViews(context);
        updateProgressViews(notification, context, 0);
        setBigContentView(context, notification, notification.contentView);
        updateWhenTime();
        return notification;
    }

    private void setBigContentView(Context context, Notification notification, RemoteViews remoteViews){
        // Sets Notification.bigContentView by reflection. Any reflective failure is printed and
        // ignored, so the notification is still posted, just without an expanded view.
        try {
            Class<?> notificationClass = Class.forName("android.app.Notification");
            Field bigContentView =  notificationClass.getDeclaredField("bigContentView");
            bigContentView.setAccessible(true);
            bigContentView.set(notification, remoteViews);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private RemoteViews createRemoteViews(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notify_update_download);
        return remoteViews;
    }

    @SuppressWarnings("deprecation")
    private Notification createOngoingNotification(Context context) {
        RemoteViews remoteViews = createRemoteViews(context);
        int resid = getIconResId();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // setOngoing plus the later FLAG_ONGOING_EVENT keep the download entry from being swiped
        // away while progress is shown.
        builder.setContent(remoteViews).setOngoing(true).setSmallIcon(resid);
        notification = builder.build();
        updateProgressViews(notification, context, 0);
        // The Meizu-specific adjustment runs only when MeizuUtils reports such a device.
        if (MeizuUtils.isMeizu()) {
            MeizuUtils.updateNotification(notification);
        }
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        updateWhenTime();
        return notification;
    }

    @SuppressWarnings("deprecation")
    private void updateProgress(Context context, int progressCurrent) {
        if (notification != null) {
            updateProgressViews(notification, context, progressCurrent);
            // The small icon is set again on every update before re-posting under the shared id.
            notification.icon = getIconResId();
            updateWhenTime();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(getNotifyId(), notification);
        }
    }


    @SuppressWarnings("deprecation")
    void updateWhenTime() {
        // Needs the notification field to be non-null, because it writes to it at the end.
        long when = 0;
        if (Build.VERSION.SDK_INT >= 14) {
            // 取当前时间之后下一天的零点
            long now = System.currentTimeMillis();
            // Integer division by 86,400,000 ms gives whole days since the epoch. Adding one and
            // multiplying back yields the next midnight in UTC. For example, now = 129,600,000
            // gives 1 + 1 = 2 days, which is 172,800,000.
            when = now / (24 * 60 * 60 * 1000) + 1;
            when *= (24 * 60 * 60 * 1000);
        } else {
            when = 17 * 1000 * 1000;
        }
        notification.when = when;

	}
}
