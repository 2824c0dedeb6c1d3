package com.api.net.bean.resp.film;

import java.io.Serializable;

/**
 * One speciality badge of a cinema: key and value.
 */
public class SpecialityInfo implements Serializable {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
