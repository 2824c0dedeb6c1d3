/*
 * Collects the picker's options in a builder. On show it copies them into a new
 * CityPickerDialogFragment added to the activity's fragment manager under that fragment's TAG, and
 * locateComplete later finds the same fragment by that TAG to pass in a location result. All
 * setters must run before show, because show reads the fields only once.
 */
package com.widget.cityPicker;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.widget.cityPicker.adapter.OnPickListener;
import com.widget.cityPicker.model.City;
import com.widget.cityPicker.model.CityPickerConfig;
import com.widget.cityPicker.model.HotCity;
import com.widget.cityPicker.model.LocatedCity;

import java.util.ArrayList;

/**
 * Builds and shows the city picker over an activity.
 */
public class CityPickerBuilder {

    /**
     * The activity whose support fragment manager both show and locateComplete use.
     */
    private FragmentActivity activity;
    private boolean enableAnimation;
    private int animationStyle;
    private LocatedCity locatedCity;
    private CityPickerConfig config;
    private ArrayList<City> cities;
    private ArrayList<HotCity> hotCities;
    private OnPickListener listener;

    private CityPickerBuilder(FragmentActivity activity) {
        this.activity = activity;
    }

    public static CityPickerBuilder from(FragmentActivity activity) {
        return new CityPickerBuilder(activity);
    }

    public CityPickerBuilder enableAnimation(boolean enable) {
        enableAnimation = enable;
        return this;
    }

    /**
     * A window animation style; used only when animation is enabled.
     */
    public CityPickerBuilder setAnimationStyle(int style) {
        animationStyle = style;
        return this;
    }

    public CityPickerBuilder setLocatedCity(LocatedCity city) {
        locatedCity = city;
        return this;
    }

    public CityPickerBuilder setConfig(CityPickerConfig config) {
        this.config = config;
        return this;
    }

    public CityPickerBuilder setCities(ArrayList<City> cities) {
        this.cities = cities;
        return this;
    }

    public CityPickerBuilder setHotCities(ArrayList<HotCity> hotCities) {
        this.hotCities = hotCities;
        return this;
    }

    public CityPickerBuilder setOnPickListener(OnPickListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        CityPickerDialogFragment fragment = new CityPickerDialogFragment();
        // With animation off the style is forced to 0 even when setAnimationStyle was called; for
        // example, enableAnimation(false) followed by setAnimationStyle(s) still gives 0.
        fragment.animationStyle = enableAnimation ? animationStyle : 0;
        fragment.locatedCity = locatedCity;
        fragment.config = config;
        // The lists are handed over as the same objects, not copies, so changing them after show
        // changes what the fragment holds.
        fragment.cities = cities;
        fragment.hotCities = hotCities;
        fragment.listener = listener;
        // DialogFragment.show commits a fragment transaction, so it must run before the activity
        // saves its state, when commit throws IllegalStateException. Each call to show adds a new
        // dialog.
        fragment.show(activity.getSupportFragmentManager(), CityPickerDialogFragment.TAG);
    }

    /**
     * Hands a location result to the picker showing over the activity, if there is one.
     */
    public void locateComplete(LocatedCity city, int state) {
        // This returns null before show, after the dialog is gone, or while the show transaction
        // has not yet run, and in each of those cases the location result is dropped.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(CityPickerDialogFragment.TAG);
        // The instanceof test also rejects null, so no separate null check is needed.
        if (fragment instanceof CityPickerDialogFragment) {
            ((CityPickerDialogFragment) fragment).locationChanged(city, state);
        }
    }
}
