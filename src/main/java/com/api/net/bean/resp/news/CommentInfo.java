/*
 * Bean for one news comment, linking its text and creation time to the author's UserInfo.
 */
package com.api.net.bean.resp.news;

import com.api.net.bean.resp.UserInfo;

import java.io.Serializable;

/**
 * One news comment: content, time and its author (may be null).
 */
public class CommentInfo implements Serializable {

    private String content;
    private long createdTimestamp;
    /**
     * When a comment is serialized its author is written with it, so UserInfo must be Serializable
     * while user is non-null.
     */
    private UserInfo user;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreatedTimestamp() {
        return createdTimestamp;
    }

    public void setCreatedTimestamp(long createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }
}
