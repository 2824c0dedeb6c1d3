package com.api.net.bean.resp.event;

import java.io.Serializable;

/**
 * Result of a bank card check: the text to show.
 */
public class EventCardCheck implements Serializable {

    private String desc;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
