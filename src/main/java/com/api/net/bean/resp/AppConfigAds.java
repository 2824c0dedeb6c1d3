/*
 * Holds four fields with plain getters and setters and no checks. Unset ints read 0 and unset
 * strings read null.
 */
package com.api.net.bean.resp;

import java.io.Serializable;

/**
 * The start-up ad: image, status, link type and link target (read like a BannerItem).
 */
public class AppConfigAds implements Serializable {

    private String cover;
    private int status;
    private int type;
    /**
     * The url is stored exactly as given.
     */
    private String url;

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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
}
