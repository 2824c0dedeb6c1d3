package com.api.net.bean.resp;

import com.api.net.bean.resp.bought.PaymentItem;

import java.io.Serializable;
import java.util.List;

/**
 * Channel part of the app config: the payment methods offered.
 */
public class AppConfigChannel implements Serializable {

    private List<PaymentItem> paymentList;

    public List<PaymentItem> getPaymentList() {
        return paymentList;
    }

    public void setPaymentList(List<PaymentItem> paymentList) {
        this.paymentList = paymentList;
    }
}
