package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.util.UUID;

/**
 * Stand-in for Getui's PushManager: there is no push server. initialize starts no push service;
 * it gives this install a client id and hands it to the GTIntentService subclass the manifest
 * declares, as the real service does once it has registered.
 */
public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private final String clientId = UUID.randomUUID().toString().replace("-", "");

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<? extends Service> serviceClass) {
        try {
            ServiceInfo[] services = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
            for (ServiceInfo info : services) {
                Class<?> cls = Class.forName(info.name);
                if (GTIntentService.class.isAssignableFrom(cls)) {
                    context.startService(new Intent(context, cls).putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId));
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * No server takes feedback, so nothing is sent.
     */
    public boolean sendFeedbackMessage(Context context, String taskId, String msgId, int actionId) {
        return false;
    }
}
