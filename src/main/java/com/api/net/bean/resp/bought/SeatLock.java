package com.api.net.bean.resp.bought;

import java.io.Serializable;

/**
 * Result of locking seats: the order id and number made for them.
 */
public class SeatLock implements Serializable {

    private long orderId;
    private String number;

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
