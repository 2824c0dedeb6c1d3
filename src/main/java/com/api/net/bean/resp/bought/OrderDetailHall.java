/*
 * Wraps only a hall name, stored and returned unchanged by its single getter/setter pair.
 */
package com.api.net.bean.resp.bought;

import java.io.Serializable;

/**
 * The hall of an order.
 */
public class OrderDetailHall implements Serializable {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
