/*
 * Carries banner data as plain mutable state: each setter stores its argument as given with no
 * range or null checks, and each getter returns the stored value, so a freshly built instance
 * holds 0 in the int fields and null in the strings.
 */
package com.api.net.bean.resp;

import java.io.Serializable;

/**
 * One banner: its slot, image, title, and the link type and target it opens.
 */
public class BannerItem implements Serializable {

    private int pos;
    private String cover;
    private String title;
    /**
     * A numeric code; this class attaches no meaning to its values.
     */
    private int type;
    private String url;
    private int status;

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
