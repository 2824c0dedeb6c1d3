package com.api.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.allelix.PsdApplication;

/**
 * Text content kept on the device by numeric id, in the app's shared preferences. The id is the
 * key as it is.
 */
public class LocalStorage {

    private static SharedPreferences preferences() {
        return PsdApplication.getInstance().getSharedPreferences("LocalStorage", Context.MODE_PRIVATE);
    }

    /**
     * Null for an id that holds nothing.
     */
    public static String getStorageById(int id) {
        return preferences().getString(String.valueOf(id), null);
    }

    public static void saveContent(int id, String content) {
        preferences().edit().putString(String.valueOf(id), content).apply();
    }

    public static void clearById(int id) {
        preferences().edit().remove(String.valueOf(id)).apply();
    }
}
