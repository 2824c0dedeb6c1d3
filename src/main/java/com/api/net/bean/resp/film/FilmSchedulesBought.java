/*
 * Bean for one showtime that ties a film code to a cinema and hall, with start and end times, a
 * version, three prices and a status. It carries no logic, and FilmSchedulesList holds a page of
 * these. It is Serializable with no declared serialVersionUID, so its stream form follows the
 * class shape, and changing its fields breaks reading older bytes.
 */
package com.api.net.bean.resp.film;

import java.io.Serializable;

/**
 * One showtime: cinema, hall, times, version, prices in cents and status (0 on sale).
 */
public class FilmSchedulesBought implements Serializable {

    /**
     * The id of this showtime is separate from cinemaId. Both are longs and read 0 when unset.
     */
    private long id;
    private String filmCode;
    private long cinemaId;
    private String cinemaName;
    private String hallName;
    /**
     * Start and end are separate longs, and nothing in the class checks that end comes after
     * start.
     */
    private long startTimeTs;
    private long endTimeTs;
    private String vfx;
    /**
     * Prices are doubles in cents, so 3850.0 stands for 38.50. Because doubles are inexact, sums
     * of several prices need rounding to whole cents before they are shown or compared.
     */
    private double lowestPrice;
    private double standardPrice;
    private double settlePrice;
    /**
     * An int field starts at 0 and 0 means on sale, so a showtime whose status was never set reads
     * as on sale.
     */
    private int status;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFilmCode() {
        return filmCode;
    }

    public void setFilmCode(String filmCode) {
        this.filmCode = filmCode;
    }

    public long getCinemaId() {
        return cinemaId;
    }

    public void setCinemaId(long cinemaId) {
        this.cinemaId = cinemaId;
    }

    public String getCinemaName() {
        return cinemaName;
    }

    public void setCinemaName(String cinemaName) {
        this.cinemaName = cinemaName;
    }

    public String getHallName() {
        return hallName;
    }

    public void setHallName(String hallName) {
        this.hallName = hallName;
    }

    public long getStartTimeTs() {
        return startTimeTs;
    }

    public void setStartTimeTs(long startTimeTs) {
        this.startTimeTs = startTimeTs;
    }

    public long getEndTimeTs() {
        return endTimeTs;
    }

    public void setEndTimeTs(long endTimeTs) {
        this.endTimeTs = endTimeTs;
    }

    public String getVfx() {
        return vfx;
    }

    public void setVfx(String vfx) {
        this.vfx = vfx;
    }

    public double getLowestPrice() {
        return lowestPrice;
    }

    public void setLowestPrice(double lowestPrice) {
        this.lowestPrice = lowestPrice;
    }

    public double getStandardPrice() {
        return standardPrice;
    }

    public void setStandardPrice(double standardPrice) {
        this.standardPrice = standardPrice;
    }

    public double getSettlePrice() {
        return settlePrice;
    }

    public void setSettlePrice(double settlePrice) {
        this.settlePrice = settlePrice;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
