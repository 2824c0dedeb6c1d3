/*
 * Holds the film facts of an order in four mutable fields; each setter stores its argument
 * unchecked and each getter returns it.
 */
package com.api.net.bean.resp.bought;

import java.io.Serializable;

/**
 * The film of an order: name, cover, start time and version.
 */
public class OrderDetailFilm implements Serializable {

    private String name;
    private String cover;
    /**
     * A raw long time value; a new instance holds 0 until setStartTimestamp is called.
     */
    private long startTimestamp;
    /**
     * Free text, not an enum.
     */
    private String vfx;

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

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public String getVfx() {
        return vfx;
    }

    public void setVfx(String vfx) {
        this.vfx = vfx;
    }
}
