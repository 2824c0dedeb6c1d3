package com.framework.log;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtils {
    /**
     * Metrics come from the given context's resources, so they follow that context's
     * configuration.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
