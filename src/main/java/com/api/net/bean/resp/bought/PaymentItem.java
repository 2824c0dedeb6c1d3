/*
 * Holds one payment method; id and status arrive as int codes, while select is a separate boolean
 * that only setSelect changes.
 */
package com.api.net.bean.resp.bought;

import java.io.Serializable;

/**
 * One payment method: id, name and status; select is kept by the app.
 */
public class PaymentItem implements Serializable {

    private int id;
    private String name;
    private int status;
    /**
     * False in a new instance; nothing here makes sure only one item of a list is selected.
     */
    private boolean select;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
