package com.api.net.bean.resp.event;

import java.io.Serializable;

/**
 * One bank card checked for an activity.
 */
public class EventCardRecord implements Serializable {

    private String cardNum;

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }
}
