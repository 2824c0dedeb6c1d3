/*
 * Bean for one picture or video of a film, with a numeric type, a thumbnail link, a media link and
 * a description.
 */
package com.api.net.bean.resp.film;

import java.io.Serializable;

/**
 * One picture or video of a film: type (1 video), thumbnail, url and description.
 */
public class MediaInfo implements Serializable {

    /**
     * Any type other than 1 is not a video, and an unset type reads 0, so it counts as not a
     * video.
     */
    private int type;
    private String thumb;
    private String url;
    private String desc;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
