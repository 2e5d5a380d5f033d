package com.velritix.family.util;

import android.app.Notification;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

/**
 * The system notification style, so custom notification layouts match it.
 */
public class NotificationConfigure {

    private static final String TITLE_MARK = "notification_title_mark";

    private static Integer titleColor;

    /**
     * Colour of a system notification's title text: read from a standard notification layout
     * built and inflated here; black when it can't be found.
     */
    @SuppressWarnings("deprecation")
    public static int getSystemNotificationTextColor(Context context) {
        if (titleColor != null) {
            return titleColor;
        }
        int color = Color.BLACK;
        try {
            RemoteViews contentView;
            if (Build.VERSION.SDK_INT >= 24) {
                contentView = new Notification.Builder(context).setContentTitle(TITLE_MARK).createContentView();
            } else {
                contentView = new NotificationCompat.Builder(context).setContentTitle(TITLE_MARK).build().contentView;
            }
            if (contentView != null) {
                View view = contentView.apply(context, new FrameLayout(context));
                TextView title = findText(view, TITLE_MARK);
                if (title != null) {
                    color = title.getCurrentTextColor();
                }
            }
        } catch (Exception e) {
            MLog.logd("NotificationConfigure", "getSystemNotificationTextColor: " + e);
        }
        titleColor = color;
        return color;
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
