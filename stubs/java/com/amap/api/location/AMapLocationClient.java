package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for AMap's location client: there is no locating hardware or AMap service. Each
 * startLocation reports, on the main looper, the place given by the system properties
 * amap.city, amap.latitude and amap.longitude, or an error when they are not all set.
 */
public class AMapLocationClient {
    // AMap's "location failed" code.
    private static final int ERROR_CODE_FAILURE_LOCATION = 13;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
    }

    /**
     * The stand-in has a single way of locating, so the option is not used.
     */
    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        final AMapLocation location = locate();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }

    /**
     * Drops a report that startLocation has not delivered yet.
     */
    public void stopLocation() {
        handler.removeCallbacksAndMessages(null);
    }

    private static AMapLocation locate() {
        String city = System.getProperty("amap.city");
        String latitude = System.getProperty("amap.latitude");
        String longitude = System.getProperty("amap.longitude");
        if (city == null || latitude == null || longitude == null) {
            return new AMapLocation(null, ERROR_CODE_FAILURE_LOCATION, "no location: set amap.city, amap.latitude and amap.longitude");
        }
        AMapLocation location = new AMapLocation(city, 0, "success");
        location.setLatitude(Double.parseDouble(latitude));
        location.setLongitude(Double.parseDouble(longitude));
        return location;
    }
}
