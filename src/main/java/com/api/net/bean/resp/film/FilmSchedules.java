/*
 * Bean for one film showing at a cinema. It is a shorter sibling of FilmInfo, with duration and
 * area in place of status, release time and credits, and it holds only set-and-get fields.
 */
package com.api.net.bean.resp.film;

import java.io.Serializable;

/**
 * One film showing in a cinema: code, name, cover, score and facts.
 */
public class FilmSchedules implements Serializable {

    private String filmCode;
    private String filmName;
    private String cover;
    /**
     * As with FilmInfo.score, an unset value reads 0.0.
     */
    private double score;
    private String type;
    /**
     * An int whose unit the class does not state; an unset duration reads 0.
     */
    private int duration;
    private String area;

    public String getFilmCode() {
        return filmCode;
    }

    public void setFilmCode(String filmCode) {
        this.filmCode = filmCode;
    }

    public String getFilmName() {
        return filmName;
    }

    public void setFilmName(String filmName) {
        this.filmName = filmName;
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

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }
}
