package com.framework.util;

import android.content.Context;

import java.io.File;

public class StorageUtils {

    /**
     * The app's own folder on external storage, or its internal files folder when there is none.
     */
    public static File getRootDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }
}
