/*
 * Holds one discovery activity as flat mutable fields: the activity's own id and text, two image
 * strings, a sold-out flag, and three label fields kept alongside the others rather than in a
 * nested bean. Each setter stores its argument unchanged, so the label fields can be set
 * independently of one another.
 */
package com.api.net.bean.resp.event;

import java.io.Serializable;

/**
 * One discovery activity: title, images, sold-out flag and its label activity.
 */
public class DiscoveryEventInfo implements Serializable {

    private long id;
    private String title;
    private String cover;
    private String main;
    /**
     * False in a new instance until setSoldOut is called.
     */
    private boolean soldOut;
    /**
     * A separate id from id; the class does not check that the two differ, or that the label
     * content and rule belong to it.
     */
    private long labelActivityId;
    private String labelActivityContent;
    private String labelActivityRule;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getMain() {
        return main;
    }

    public void setMain(String main) {
        this.main = main;
    }

    public boolean isSoldOut() {
        return soldOut;
    }

    public void setSoldOut(boolean soldOut) {
        this.soldOut = soldOut;
    }

    public long getLabelActivityId() {
        return labelActivityId;
    }

    public void setLabelActivityId(long labelActivityId) {
        this.labelActivityId = labelActivityId;
    }

    public String getLabelActivityContent() {
        return labelActivityContent;
    }

    public void setLabelActivityContent(String labelActivityContent) {
        this.labelActivityContent = labelActivityContent;
    }

    public String getLabelActivityRule() {
        return labelActivityRule;
    }

    public void setLabelActivityRule(String labelActivityRule) {
        this.labelActivityRule = labelActivityRule;
    }
}
