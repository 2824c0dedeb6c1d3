package com.tencent.bugly;

import android.content.Context;

/**
 * Stand-in for Bugly crash reporting (the served one reports to Tencent's hosts): reports nothing.
 */
public class Bugly {
    public static void init(Context context, String appId, boolean isDebug) {
    }
}
