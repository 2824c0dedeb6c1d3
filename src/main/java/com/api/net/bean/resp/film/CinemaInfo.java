/*
 * Holds one cinema in mutable fields: its name and address text, a lowest price and a distance, a
 * coordinate pair, four feature flags, and two nested lists of SpecialityInfo badges and
 * CinemaSchedules showtimes. Getters and setters pass each value through, and the list setters
 * keep the reference they receive, so a list may be null or shared with the caller.
 */
package com.api.net.bean.resp.film;

import java.io.Serializable;
import java.util.List;

/**
 * One cinema: name, place, lowest price in cents, distance in km, services, badges and showtimes.
 */
public class CinemaInfo implements Serializable {

    private long id;
    private String name;
    private String address;
    private String notice;
    private String contact;
    /**
     * Stored as given and not recomputed from the schedules list, so the two can disagree if only
     * one is updated.
     */
    private double lowestPrice;
    /**
     * Not derived from latitude and longitude here; all three are set independently.
     */
    private double distance;
    /**
     * Plain doubles with no range check, so values outside -90..90 or -180..180 are kept as set.
     */
    private double latitude;
    private double longitude;
    /**
     * Each of the four flags is false in a new instance and changes only through its own setter.
     */
    private boolean onceBought;
    private boolean hasPromotion;
    private boolean openCardPay;
    private boolean openGoodsBuy;
    private List<SpecialityInfo> specialityList;
    /**
     * Null until setSchedules is called, since the field has no initializer.
     */
    private List<CinemaSchedules> schedules;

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public double getLowestPrice() {
        return lowestPrice;
    }

    public void setLowestPrice(double lowestPrice) {
        this.lowestPrice = lowestPrice;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean isOnceBought() {
        return onceBought;
    }

    public void setOnceBought(boolean onceBought) {
        this.onceBought = onceBought;
    }

    public boolean isHasPromotion() {
        return hasPromotion;
    }

    public void setHasPromotion(boolean hasPromotion) {
        this.hasPromotion = hasPromotion;
    }

    public boolean isOpenCardPay() {
        return openCardPay;
    }

    public void setOpenCardPay(boolean openCardPay) {
        this.openCardPay = openCardPay;
    }

    public boolean isOpenGoodsBuy() {
        return openGoodsBuy;
    }

    public void setOpenGoodsBuy(boolean openGoodsBuy) {
        this.openGoodsBuy = openGoodsBuy;
    }

    public List<SpecialityInfo> getSpecialityList() {
        return specialityList;
    }

    public void setSpecialityList(List<SpecialityInfo> specialityList) {
        this.specialityList = specialityList;
    }

    public List<CinemaSchedules> getSchedules() {
        return schedules;
    }

    public void setSchedules(List<CinemaSchedules> schedules) {
        this.schedules = schedules;
    }
}
