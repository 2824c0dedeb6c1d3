package com.amap.api.maps2d;

import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps2d.model.MarkerOptions;

/**
 * Stand-in for AMap's map controller over the stand-in MapView. With no tiles, traffic, map type
 * and camera change nothing on screen.
 */
public class AMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final MapView view;

    AMap(MapView view) {
        this.view = view;
    }

    public void setTrafficEnabled(boolean enabled) {
    }

    public void setMapType(int type) {
    }

    /**
     * Shows the marker as a centred label with its title, tagged with its place.
     */
    public void addMarker(MarkerOptions options) {
        TextView label = new TextView(view.getContext());
        label.setText(options.getTitle());
        label.setTag(options.getPosition());
        view.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void moveCamera(CameraUpdate update) {
    }
}
