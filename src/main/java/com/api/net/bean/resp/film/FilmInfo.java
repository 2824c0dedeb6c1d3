/*
 * Bean for one film row in a list such as FilmList, holding only values set through its setters.
 * Each field is set on its own, so any field never set stays null for text and 0 for numbers.
 */
package com.api.net.bean.resp.film;

import java.io.Serializable;

/**
 * One film in a list: code, name, cover, score out of 10, status, release time and credits.
 */
public class FilmInfo implements Serializable {

    private String code;
    private String name;
    private String cover;
    /**
     * A film with no score set reads 0.0, the same as a real score of zero out of 10.
     */
    private double score;
    private String type;
    /**
     * The class gives no meaning to the status values, and an unset status reads 0.
     */
    private int status;
    private long releaseTs;
    /**
     * Actors, director and vfx are single strings, so several names must arrive already joined in
     * one value.
     */
    private String actors;
    private String director;
    private String vfx;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getReleaseTs() {
        return releaseTs;
    }

    public void setReleaseTs(long releaseTs) {
        this.releaseTs = releaseTs;
    }

    public String getActors() {
        return actors;
    }

    public void setActors(String actors) {
        this.actors = actors;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getVfx() {
        return vfx;
    }

    public void setVfx(String vfx) {
        this.vfx = vfx;
    }
}
