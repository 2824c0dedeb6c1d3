package com.api.net.bean.resp.bought;

import java.io.Serializable;

/**
 * One ticket line of a price breakdown: seat label and price in cents.
 */
public class OrderPriceTicket implements Serializable {

    private String label;
    private double realPrice;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public double getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(double realPrice) {
        this.realPrice = realPrice;
    }
}
