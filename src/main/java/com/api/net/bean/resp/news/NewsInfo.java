/*
 * Bean for one news item, holding its id, title, cover, read count, creation time, comment count,
 * the current user's like flag, HTML body and source, with no logic of its own.
 */
package com.api.net.bean.resp.news;

import java.io.Serializable;

/**
 * One news item: title, cover, reads, time, comments, like flag, HTML content and source.
 */
public class NewsInfo implements Serializable {

    /**
     * The id is a long that reads 0 when unset.
     */
    private long id;
    private String title;
    private String cover;
    private int hot;
    private long createdTimestamp;
    /**
     * commentCount is a stored number and is not derived from any list of CommentInfo.
     */
    private int commentCount;
    /**
     * The flag reads false until set, so an item whose like state was never filled in looks not
     * liked.
     */
    private boolean likedBySelf;
    /**
     * The content is HTML, so it needs an HTML-aware view or parser rather than plain-text
     * display.
     */
    private String content;
    private String source;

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

    public int getHot() {
        return hot;
    }

    public void setHot(int hot) {
        this.hot = hot;
    }

    public long getCreatedTimestamp() {
        return createdTimestamp;
    }

    public void setCreatedTimestamp(long createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public boolean isLikedBySelf() {
        return likedBySelf;
    }

    public void setLikedBySelf(boolean likedBySelf) {
        this.likedBySelf = likedBySelf;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
