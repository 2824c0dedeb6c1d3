package com.framework.log;

import android.app.Activity;
import android.graphics.Color;
import android.view.WindowManager;

/**
 * Status bar colours; callers use these from API 21 on.
 */
public class StatusBarUtils {

    /**
     * A tinted status bar is white; otherwise it is transparent.
     */
    public static void setTinted(Activity activity, boolean tinted) {
        setColor(activity, tinted ? Color.WHITE : Color.TRANSPARENT);
    }

    /**
     * A dark status bar is black; otherwise it is white.
     */
    public static void setStatusBarDarkMode(Activity activity, boolean dark) {
        setColor(activity, dark ? Color.BLACK : Color.WHITE);
    }

    private static void setColor(Activity activity, int color) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }
}
