package com.velritix.family.util;

import android.app.Notification;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Meizu (Flyme) specifics: Flyme shows a custom notification layout as intended only for
 * notifications marked as an "internal app".
 */
public class MeizuUtils {

    public static boolean isMeizu() {
        return "meizu".equalsIgnoreCase(Build.MANUFACTURER) || "meizu".equalsIgnoreCase(Build.BRAND);
    }

    /**
     * Marks the notification as an internal app's through Flyme's notification extension
     * (mFlymeNotification.setInternalApp(1)); nothing happens where Flyme lacks it.
     */
    public static void updateNotification(Notification notification) {
        try {
            Field field = notification.getClass().getField("mFlymeNotification");
            Object flymeNotification = field.get(notification);
            if (flymeNotification != null) {
                Method method = flymeNotification.getClass().getDeclaredMethod("setInternalApp", int.class);
                method.setAccessible(true);
                method.invoke(flymeNotification, 1);
            }
        } catch (Exception e) {
            MLog.logd("MeizuUtils", "updateNotification: " + e);
        }
    }
}
