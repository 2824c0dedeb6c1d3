/*
 * Describes one goods line of an order with two ids, a name, a unit price and a count. The class
 * stores no line total; that total would be price times count, for example 1500.0 × 2 = 3000.0.
 */
package com.api.net.bean.resp.bought;

import java.io.Serializable;

/**
 * One goods line of an order: ids, name, unit price in cents and count.
 */
public class OrderDetailGoods implements Serializable {

    private long id;
    /**
     * Separate from id; the class keeps both without relating them.
     */
    private long cinemaGoodsId;
    private String name;
    private double price;
    private int count;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCinemaGoodsId() {
        return cinemaGoodsId;
    }

    public void setCinemaGoodsId(long cinemaGoodsId) {
        this.cinemaGoodsId = cinemaGoodsId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
