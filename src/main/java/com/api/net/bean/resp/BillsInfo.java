/*
 * Holds one bill line with no logic of its own; the setters store values unchecked, so a zero or
 * negative amount passes through unchanged.
 */
package com.api.net.bean.resp;

import java.io.Serializable;

/**
 * One line of the balance bill: category code, amount in cents and time.
 */
public class BillsInfo implements Serializable {

    private String category;
    /**
     * Kept as a double rather than an integer type, so a whole value such as 1999 reads back as
     * 1999.0.
     */
    private double amount;
    private long createdTimestamp;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public long getCreatedTimestamp() {
        return createdTimestamp;
    }

    public void setCreatedTimestamp(long createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }
}
