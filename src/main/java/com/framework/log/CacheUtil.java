package com.framework.log;

import android.content.Context;

import com.bumptech.glide.Glide;

import java.io.File;

public class CacheUtil {

    /**
     * Size of everything under the app's cache folder (where Glide keeps its disk cache), e.g.
     * "356KB" or "1.2MB".
     */
    public static String getCacheSize(Context context) {
        long size = sizeOf(context.getCacheDir());
        if (size < 1024 * 1024) {
            return StringUtils.formatDecimal(size / 1024.0) + "KB";
        }
        return StringUtils.formatDecimal(size / 1024.0 / 1024.0) + "MB";
    }

    /**
     * Clears Glide's memory cache; its disk cache is a folder that deleteCacheDir removes.
     */
    public static void clearGlideCache(Context context) {
        Glide.get(context).clearMemory();
    }

    /**
     * Deletes the folder at path with everything in it.
     */
    public static void deleteCacheDir(Context context, String path) {
        delete(new File(path));
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
