package com.api.net.bean.resp.bought;

import java.io.Serializable;

/**
 * Result of a payment query: the order status code.
 */
public class PaymentStatus implements Serializable {

    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
