/*
 * Shows a cinema's position on an AMap 2D map, with a marker titled by the cinema name and the
 * camera centred there at zoom 18. The cinema comes from the launch extra. MapView needs the
 * activity lifecycle passed on, so onCreate, onResume, onPause, onSaveInstanceState and onDestroy
 * each forward to it.
 */
package com.allelix.ui.film;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.api.net.bean.resp.film.CinemaInfo;
import com.framework.log.Logger;
import com.allelix.R;
import com.allelix.base.BaseActivity;

/**
 * 地图
 */
public class CinemaMapActivity extends BaseActivity {

    private MapView        mapView;
    private AMap           aMap;

    public static void start(Context context, CinemaInfo cinema){
        Intent intent = new Intent();
        intent.putExtra("CINEMA", cinema);
        intent.setClass(context, CinemaMapActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cinema must be present; its name and coordinates are read right away.
        final CinemaInfo cinema = (CinemaInfo)getIntent().getSerializableExtra("CINEMA");

        ((TextView)findView(R.id.titleTxt)).setText(cinema.getName());

        findView(R.id.closeImg).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        } );

        mapView = findView(R.id.mapView);
        // MapView has to get onCreate with the saved state before getMap is called.
        mapView.onCreate(savedInstanceState);

        aMap = mapView.getMap();

        aMap.setTrafficEnabled(false);//关闭实时路况图层，aMap是地图控制器对象。
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);// 地图模式可选类型：MAP_TYPE_NORMAL,MAP_TYPE_SATELLITE,MAP_TYPE_NIGHT

        // The marker and camera both use the cinema's latitude and longitude.
        LatLng latLng = new LatLng(cinema.getLatitude(), cinema.getLongitude());

        MarkerOptions markerOption = new MarkerOptions().position(latLng).title(cinema.getName());
        aMap.addMarker(markerOption);

        // Two camera moves: first centre on the cinema, then set zoom level 18.
        aMap.moveCamera( CameraUpdateFactory.changeLatLng(latLng));
        aMap.moveCamera( CameraUpdateFactory.zoomTo(18));

        Logger.debug("当前定位 => lat = " + cinema.getLatitude() + " lon = " + cinema.getLongitude());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the map's resources after the activity's own teardown.
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Lets the map store its state in the same bundle that later comes back to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.subview_cinema_map;
    }
}
