package com.api.net.bean.resp.city;

import java.io.Serializable;
import java.util.List;

/**
 * Result of an area query: the areas of a city.
 */
public class CityQueryInfo implements Serializable {

    private List<CityItem> list;

    public List<CityItem> getList() {
        return list;
    }

    public void setList(List<CityItem> list) {
        this.list = list;
    }
}
