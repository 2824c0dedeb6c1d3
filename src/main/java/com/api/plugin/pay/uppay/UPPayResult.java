package com.api.plugin.pay.uppay;

import java.io.Serializable;

/**
 * The UnionPay part of the prepay answer: the transaction number (tn) handed to the payment
 * control.
 */
public class UPPayResult implements Serializable {

    private String tn;

    public String getTn() {
        return tn;
    }

    public void setTn(String tn) {
        this.tn = tn;
    }
}
