package com.framework.log;

import android.content.Context;

import java.io.File;

public class FileUtils {

    /**
     * The app's cache folder on external storage, or its internal cache folder when there is none.
     */
    public static File getExternalDir(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }
}
