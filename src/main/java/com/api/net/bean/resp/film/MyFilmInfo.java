/*
 * Bean for one ticket order of the user, carrying film, cinema, ticket count, status, a time-left
 * value and the amount. It holds values only: id identifies the order, while filmCode names the
 * film.
 */
package com.api.net.bean.resp.film;

import java.io.Serializable;

/**
 * One of the user's ticket orders: film, cinema, count, status, time left and amount in cents.
 */
public class MyFilmInfo implements Serializable {

    private long id;
    private String filmName;
    private String filmCode;
    private String filmCover;
    /**
     * filmStartTime and leftTimestamp are longs whose unit the class does not state. Both read 0
     * when unset.
     */
    private long filmStartTime;
    private String cinemaName;
    /**
     * This is the number of tickets in the order. An unset count reads 0.
     */
    private int count;
    /**
     * The class gives no meaning to the status codes, and an unset status reads 0.
     */
    private int status;
    private long leftTimestamp;
    /**
     * The amount is a double in cents, so 7700.0 for two tickets at 3850 each stands for 77.00. It
     * needs rounding to whole cents before it is shown.
     */
    private double amount;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFilmName() {
        return filmName;
    }

    public void setFilmName(String filmName) {
        this.filmName = filmName;
    }

    public String getFilmCode() {
        return filmCode;
    }

    public void setFilmCode(String filmCode) {
        this.filmCode = filmCode;
    }

    public String getFilmCover() {
        return filmCover;
    }

    public void setFilmCover(String filmCover) {
        this.filmCover = filmCover;
    }

    public long getFilmStartTime() {
        return filmStartTime;
    }

    public void setFilmStartTime(long filmStartTime) {
        this.filmStartTime = filmStartTime;
    }

    public String getCinemaName() {
        return cinemaName;
    }

    public void setCinemaName(String cinemaName) {
        this.cinemaName = cinemaName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getLeftTimestamp() {
        return leftTimestamp;
    }

    public void setLeftTimestamp(long leftTimestamp) {
        this.leftTimestamp = leftTimestamp;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
