package com.api.net.bean.resp.bought;

import java.io.Serializable;

/**
 * One goods line of a price breakdown: name, unit price in cents and count.
 */
public class OrderPriceGoods implements Serializable {

    private String name;
    private double realPrice;
    private int count;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(double realPrice) {
        this.realPrice = realPrice;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
