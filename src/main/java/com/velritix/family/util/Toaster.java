/*
 * Shows toasts through the application context from a string resource or text, short by default.
 * Any exception thrown while creating or showing the toast is printed and swallowed.
 */
package com.velritix.family.util;

import android.widget.Toast;

import com.velritix.family.GlobalApplication;

/**
 * Toaster
 *
 * 提示框统一管理
 *
 */
public class Toaster {
    static int defaultDuration = Toast.LENGTH_SHORT;

    public static void show(int stringId) {
        show(GlobalApplication.mApp.getString(stringId), defaultDuration);
    }

    public static void show(CharSequence message) {
        show(message, defaultDuration);
    }

    public static void show(CharSequence message, int duration) {
        try {
            Toast.makeText(GlobalApplication.mApp, message, duration).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
