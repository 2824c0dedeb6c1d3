/*
 * Holds one goods item. The server fields describe the item and its prices, while count and
 * maxBuyCount sit side by side with no method comparing them, so setCount accepts any int,
 * including values above maxBuyCount or below zero.
 */
package com.api.net.bean.resp.film;

import java.io.Serializable;

/**
 * One goods item of a cinema: prices in cents, buy limit and flags; count is kept by the app.
 */
public class CinemaGoodsInfo implements Serializable {

    private long id;
    private String name;
    private String desc;
    private String image;
    /**
     * The two prices are stored independently; nothing here derives one from the other or requires
     * realPrice to stay at or below price.
     */
    private double price;
    private double realPrice;
    private int count;
    private int maxBuyCount;
    private boolean discount;
    /**
     * Because the getter is isPackage and the setter is setPackage, bean-style accessors expose
     * this as a property named package, while anything that reads fields directly sees the name
     * isPackage.
     */
    private boolean isPackage;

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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(double realPrice) {
        this.realPrice = realPrice;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getMaxBuyCount() {
        return maxBuyCount;
    }

    public void setMaxBuyCount(int maxBuyCount) {
        this.maxBuyCount = maxBuyCount;
    }

    public boolean isDiscount() {
        return discount;
    }

    public void setDiscount(boolean discount) {
        this.discount = discount;
    }

    public boolean isPackage() {
        return isPackage;
    }

    public void setPackage(boolean isPackage) {
        this.isPackage = isPackage;
    }
}
