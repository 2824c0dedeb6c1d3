/*
 * Holds the full detail of one film: scalar facts such as names, score, duration and release date,
 * plus four lists, three of MediaInfo for posters, videos and stills and one of WorkerInfo for the
 * cast. Every field has a plain getter and setter with no checks. The list setters keep the
 * reference they are given, so each list starts null and stays null unless its setter runs.
 */
package com.api.net.bean.resp.film;

import com.api.net.bean.resp.WorkerInfo;

import java.io.Serializable;
import java.util.List;

/**
 * Detail of a film: names, cover, score, facts, intro, media and cast.
 */
public class FilmDetail implements Serializable {

    private String code;
    private String name;
    private String enName;
    private String cover;
    /**
     * No range check; any double is stored as given.
     */
    private double score;
    private String type;
    private String country;
    /**
     * An int with no unit applied here; a new instance reads 0.
     */
    private int duration;
    /**
     * A raw long, unlike the String type and country fields; this class does no formatting.
     */
    private long releaseDate;
    /**
     * Not derived from any list in this bean; it is set on its own.
     */
    private int commentCount;
    private boolean likeByMyself;
    private String intro;
    private String vfx;
    /**
     * All three media lists hold MediaInfo, so posters, videos and stills are told apart by which
     * getter is called, not by the element type.
     */
    private List<MediaInfo> posterMedias;
    private List<MediaInfo> videoMedias;
    private List<MediaInfo> stillMedias;
    /**
     * Holds WorkerInfo entries, each with its own MediaInfo avatar, so a film's cast pictures sit
     * two levels below this object.
     */
    private List<WorkerInfo> workerList;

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

    public String getEnName() {
        return enName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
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

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(long releaseDate) {
        this.releaseDate = releaseDate;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public boolean isLikeByMyself() {
        return likeByMyself;
    }

    public void setLikeByMyself(boolean likeByMyself) {
        this.likeByMyself = likeByMyself;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getVfx() {
        return vfx;
    }

    public void setVfx(String vfx) {
        this.vfx = vfx;
    }

    public List<MediaInfo> getPosterMedias() {
        return posterMedias;
    }

    public void setPosterMedias(List<MediaInfo> posterMedias) {
        this.posterMedias = posterMedias;
    }

    public List<MediaInfo> getVideoMedias() {
        return videoMedias;
    }

    public void setVideoMedias(List<MediaInfo> videoMedias) {
        this.videoMedias = videoMedias;
    }

    public List<MediaInfo> getStillMedias() {
        return stillMedias;
    }

    public void setStillMedias(List<MediaInfo> stillMedias) {
        this.stillMedias = stillMedias;
    }

    public List<WorkerInfo> getWorkerList() {
        return workerList;
    }

    public void setWorkerList(List<WorkerInfo> workerList) {
        this.workerList = workerList;
    }
}
