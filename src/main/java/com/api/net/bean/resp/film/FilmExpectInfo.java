/*
 * Bean for one most-awaited film, filled through its setters and read through its getters, with no
 * logic of its own. It implements Serializable with no serialVersionUID declared, so Java derives
 * one from the class shape, and adding or renaming a field makes bytes written before the change
 * unreadable.
 */
package com.api.net.bean.resp.film;

import java.io.Serializable;

/**
 * One most-awaited film: code, name, cover, trailer and release time.
 */
public class FilmExpectInfo implements Serializable {

    private String filmCode;
    private String filmName;
    private String cover;
    private String videoCover;
    private String videoUrl;
    /**
     * An int or long field that was never set reads 0, so a missing release time cannot be told
     * apart from a real 0.
     */
    private long releaseTs;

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

    public String getVideoCover() {
        return videoCover;
    }

    public void setVideoCover(String videoCover) {
        this.videoCover = videoCover;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public long getReleaseTs() {
        return releaseTs;
    }

    public void setReleaseTs(long releaseTs) {
        this.releaseTs = releaseTs;
    }
}
