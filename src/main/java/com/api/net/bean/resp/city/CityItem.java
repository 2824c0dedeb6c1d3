/*
 * Holds one city as mutable strings plus an int id; its getters and setters pass values through
 * unchanged.
 */
package com.api.net.bean.resp.city;

import java.io.Serializable;

/**
 * One city: id, name, code and pinyin.
 */
public class CityItem implements Serializable {

    /**
     * An int, while name and code are strings; a new instance holds id 0.
     */
    private int id;
    private String name;
    private String code;
    /**
     * Stored as given; the class does no conversion or sorting on it.
     */
    private String pinyin;
    private String hot;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setHot(String hot) {
        this.hot = hot;
    }
}
