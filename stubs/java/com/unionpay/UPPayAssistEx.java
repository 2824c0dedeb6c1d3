package com.unionpay;

import android.content.Context;

/**
 * Stand-in for the UnionPay payment plugin: no plugin is installed, so no payment is made and no
 * result ever comes back to the caller.
 */
public class UPPayAssistEx {
    // The plugin's "not found" answer.
    private static final int PLUGIN_NOT_FOUND = -1;

    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        return PLUGIN_NOT_FOUND;
    }
}
