package org.litepal;

import android.content.Context;

/**
 * Stand-in for LitePal: the app declares no LitePal models, so there is nothing to set up.
 */
public class LitePal {
    public static void initialize(Context context) {
    }
}
