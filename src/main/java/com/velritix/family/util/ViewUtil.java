package com.velritix.family.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;

import com.velritix.family.AppConfig;

/**
 * Screen size and view layout helpers.
 */
public class ViewUtil {

    /**
     * Stores the screen size in pixels in AppConfig.WINDOW_WIDTH and WINDOW_HEIGHT.
     */
    public static void initSize() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        AppConfig.WINDOW_WIDTH = metrics.widthPixels;
        AppConfig.WINDOW_HEIGHT = metrics.heightPixels;
    }

    /**
     * Drops the right padding that a new (nine-patch) background brought, keeping the others.
     */
    public static void setPaddingRightZero(View view) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), 0, view.getPaddingBottom());
    }
}
