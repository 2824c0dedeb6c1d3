/*
 * Keeps one shared pair of city lists and a located city for the city picker dialog, and turns a
 * pick back into CityManager's current city. The single instance registers itself with CityManager
 * when it is created, so location updates reach onLocationChanged and set the located city even
 * before any picker is shown. showPicker first rebuilds the lists from CityManager's cached
 * CityList. It then hands those same list objects, the located city and a fixed config to
 * CityPickerBuilder, and a pick flows through onCitySelected to CityManager.setCurrentCity.
 */
package com.allelix.ui.main;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.api.net.bean.resp.city.CityGroup;
import com.api.net.bean.resp.city.CityItem;
import com.api.net.bean.resp.city.CityList;
import com.api.plugin.location.CityManager;
import com.api.service.CityRepository;
import com.framework.log.Logger;
import com.allelix.R;
import com.widget.cityPicker.CityPickerBuilder;
import com.widget.cityPicker.adapter.OnPickListener;
import com.widget.cityPicker.model.City;
import com.widget.cityPicker.model.CityPickerConfig;
import com.widget.cityPicker.model.HotCity;
import com.widget.cityPicker.model.LocatedCity;

import java.util.ArrayList;

/**
 * 城市选择器
 */
public class CityPickerManager implements CityManager.CityListener {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * partly constructed object.
     */
    private static volatile CityPickerManager instance;

    /**
     * Refilled in place by loadCities rather than replaced, so references already returned by
     * getCities see later rebuilds.
     */
    private ArrayList<City> cities = new ArrayList<>();
    private ArrayList<HotCity> hotCities = new ArrayList<>();

    /**
     * Null until the first non-null item arrives through setLocatedCity; until then the picker is
     * given null as its located city.
     */
    private LocatedCity locatedCity;

    private CityPickerManager() {
        // Runs only once, for the single instance, so the listener is registered once and is not
        // removed anywhere here.
        CityManager.getInstance().addListener(this);
    }

    public static CityPickerManager getInstance() {
        if (instance == null) {
            synchronized (CityPickerManager.class) {
                if (instance == null) {
                    instance = new CityPickerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Rebuilds the lists from CityManager's cached list: the group named "hot" goes to hotCities,
     * all other groups to cities. When nothing is cached yet, it only starts a fetch and both
     * lists stay as they were.
     */
    public void loadCities(Context context) {
        // 当前所有的城市信息
        CityList list = CityManager.getInstance().getCityList();
        // With nothing cached, both lists keep their previous contents, which are empty on first
        // use, so a picker opened now shows no cities.
        if (list == null) {
            // 获取城市信息
            new CityRepository().fetchHotCities(context, null);
        } else {
            hotCities.clear();
            cities.clear();
            for (CityGroup group : list.getCities()) {
                // Group names are matched exactly, so a group named "Hot" goes into cities, and a
                // group whose name is null throws here.
                if (group.getGroup().equals("hot")) {
                    // 构建热门城市
                    for (CityItem item : group.getItems()) {
                        HotCity hotCity = new HotCity(item.getId(), item.getName(), "", item.getCode());
                        hotCities.add(hotCity);
                    }
                } else {
                    // 构建城市
                    for (CityItem item : group.getItems()) {
                        City city = new City(item.getId(), item.getName(), "", item.getPinyin(), item.getCode());
                        cities.add(city);
                    }

                }
            }
        }
    }

    /**
     * The picker gets the lists, rebuilt from the city list CityManager holds now, and the located
     * city.
     */
    public void showPicker(FragmentActivity activity) {
        // Rebuilding first makes the picker reflect CityManager's latest data; if that data is
        // missing, the previous lists are shown.
        loadCities(activity);
        CityPickerBuilder.from(activity)
                .enableAnimation(true)
                .setAnimationStyle(R.style.DefaultCityPickerAnimation)
                .setLocatedCity(getLocatedCity())
                .setConfig(buildConfig())
                .setCities(getCities())
                .setHotCities(getHotCities())
                .setOnPickListener(new OnPickListener() {
                    @Override
                    public void onPick(int position, City data) {
                        onCitySelected(position, data);
                    }

                    @Override
                    public void onLocate() {
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();
    }

    public ArrayList<City> getCities() {
        return cities;
    }

    public ArrayList<HotCity> getHotCities() {
        return hotCities;
    }

    public LocatedCity getLocatedCity() {
        return locatedCity;
    }

    public void onCitySelected(int position, City data) {
        // Copies the picker's City fields into a new CityItem, so CityManager receives its own
        // bean type rather than the widget model.
        CityItem cityItem = new CityItem();
        cityItem.setCode(data.getCode());
        cityItem.setHot(data.getHot());
        cityItem.setId(data.getId());
        cityItem.setName(data.getName());
        cityItem.setPinyin(data.getPinyin());
        // 更新选择的城市
        CityManager.getInstance().setCurrentCity(cityItem);
        Logger.debug("选择城市 CinemaFragment ==> " + data.getName());
    }

    /**
     * 设置定位城市
     */
    public void setLocatedCity(FragmentActivity activity, CityItem item) {
        if (item == null) return;
        locatedCity = new LocatedCity(item.getId(), item.getName(), "", item.getCode());
        Logger.debug("定位当前城市========>" + item.toString());

        if (activity != null) {
            // Only called when an activity is given; callers without a screen just update the
            // stored value that the next showPicker uses.
            CityPickerBuilder.from(activity).locateComplete(new LocatedCity(item.getId(), item.getName(), "", item.getCode()), 132);
        }
    }

    private CityPickerConfig buildConfig() {
        CityPickerConfig config = new CityPickerConfig();
        config.setShowHotCities(true);
        config.setShowLocation(true);
        // Both custom-data flags are on, matching showPicker, which always supplies its own city
        // and hot-city lists.
        config.setUseCustomData(true);
        config.setUseCustomHotData(true);
        return config;
    }

    @Override
    public void onLocationChanged(CityItem item) {
        // No activity is available here, so a location change only updates the stored located city
        // and an open picker is not notified.
        setLocatedCity(null, item);
    }

    @Override
    public void onCityChanged(CityItem item) {

    }
}
