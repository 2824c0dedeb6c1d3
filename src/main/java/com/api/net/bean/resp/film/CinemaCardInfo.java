/*
 * Holds one member card as mutable fields with plain getters and setters; no value is checked or
 * derived, so a card with a null number or zero balance is stored as given.
 */
package com.api.net.bean.resp.film;

import java.io.Serializable;

/**
 * One member card: cinema, card number, balance in cents, mobile and expiry date.
 */
public class CinemaCardInfo implements Serializable {

    private long id;
    private String cinemaName;
    private String cardNo;
    /**
     * A double, so a whole value such as 10000 reads back as 10000.0.
     */
    private double balance;
    private String mobile;
    /**
     * Kept as a String and never parsed, so comparing expiry dates needs parsing outside this
     * class.
     */
    private String expireDate;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCinemaName() {
        return cinemaName;
    }

    public void setCinemaName(String cinemaName) {
        this.cinemaName = cinemaName;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }
}
