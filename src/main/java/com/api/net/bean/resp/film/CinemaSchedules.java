/*
 * Holds one showtime in four mutable fields: an id, a raw long start time, a free-text version
 * string and a price, each passed through its getter and setter unchanged.
 */
package com.api.net.bean.resp.film;

import java.io.Serializable;

/**
 * One showtime in a cinema row: start time, version and price in cents.
 */
public class CinemaSchedules implements Serializable {

    private long id;
    private long startTimeTs;
    private String dimensional;
    /**
     * A double, so a whole value such as 3500 reads back as 3500.0.
     */
    private double price;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getStartTimeTs() {
        return startTimeTs;
    }

    public void setStartTimeTs(long startTimeTs) {
        this.startTimeTs = startTimeTs;
    }

    public String getDimensional() {
        return dimensional;
    }

    public void setDimensional(String dimensional) {
        this.dimensional = dimensional;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
