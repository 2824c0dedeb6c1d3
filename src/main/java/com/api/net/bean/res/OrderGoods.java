package com.api.net.bean.res;

import java.io.Serializable;

/**
 * One goods line of an order submission: the goods id and how many.
 */
public class OrderGoods implements Serializable {

    private long id;
    private int count;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
