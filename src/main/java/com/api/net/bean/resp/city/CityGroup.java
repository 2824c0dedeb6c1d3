package com.api.net.bean.resp.city;

import java.io.Serializable;
import java.util.List;

/**
 * One group of cities ("hot" or a letter) with its cities.
 */
public class CityGroup implements Serializable {

    private String group;
    private List<CityItem> items;

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public List<CityItem> getItems() {
        return items;
    }

    public void setItems(List<CityItem> items) {
        this.items = items;
    }
}
