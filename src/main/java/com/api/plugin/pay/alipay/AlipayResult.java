package com.api.plugin.pay.alipay;

import java.io.Serializable;

/**
 * The Alipay part of the prepay answer: the signed order string handed to the SDK.
 */
public class AlipayResult implements Serializable {

    private String orderString;

    public String getOrderString() {
        return orderString;
    }

    public void setOrderString(String orderString) {
        this.orderString = orderString;
    }
}
