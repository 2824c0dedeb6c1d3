package com.framework.log;

import android.graphics.Color;
import android.view.View;
import android.view.Window;

/**
 * System bar looks of a window; callers use these from API 21 on.
 */
public class WindowUtils {

    /**
     * A light status bar draws its icons dark (from API 23).
     */
    public static void setLightStatusBar(Window window, boolean light) {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * A dark navigation bar is black; otherwise it is white.
     */
    public static void setNavBarDarkMode(Window window, boolean dark) {
        window.setNavigationBarColor(dark ? Color.BLACK : Color.WHITE);
    }
}
