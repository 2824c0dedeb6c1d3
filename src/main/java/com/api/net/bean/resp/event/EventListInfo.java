package com.api.net.bean.resp.event;

import java.io.Serializable;

/**
 * One activity of a show: id (-1 for none), name, introduction and whether a card check comes
 * first.
 */
public class EventListInfo implements Serializable {

    private long id;
    private String name;
    private String introduce;
    private int verifyCard;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public int getVerifyCard() {
        return verifyCard;
    }

    public void setVerifyCard(int verifyCard) {
        this.verifyCard = verifyCard;
    }
}
