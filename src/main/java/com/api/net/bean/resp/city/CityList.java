/*
 * Wraps the grouped city list in one field; the setter stores the list reference as given, without
 * making a copy.
 */
package com.api.net.bean.resp.city;

import java.io.Serializable;
import java.util.List;

/**
 * The city list, grouped.
 */
public class CityList implements Serializable {

    private List<CityGroup> cities;

    public List<CityGroup> getCities() {
        return cities;
    }

    public void setCities(List<CityGroup> cities) {
        this.cities = cities;
    }
}
