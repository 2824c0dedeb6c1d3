package com.api.net.bean.res;

import java.io.Serializable;

/**
 * One seat of an order submission, with the coupon applied to it.
 */
public class OrderSeats implements Serializable {

    private long id;
    private long couponId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCouponId() {
        return couponId;
    }

    public void setCouponId(long couponId) {
        this.couponId = couponId;
    }
}
