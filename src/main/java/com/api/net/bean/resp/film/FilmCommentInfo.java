/*
 * Holds one comment with its author data inlined as nick and avatar strings rather than as a
 * nested user bean, plus a score, time, like count, content and a likeByMyself flag; all are set
 * and read unchecked.
 */
package com.api.net.bean.resp.film;

import java.io.Serializable;

/**
 * One film comment: author, score out of 10, time, likes and content.
 */
public class FilmCommentInfo implements Serializable {

    private long id;
    private String nick;
    private String avatar;
    /**
     * No range check, so a score outside 0 to 10 is kept as set.
     */
    private double score;
    private long commentTime;
    /**
     * A long count that does not change when likeByMyself changes, so the two must be updated
     * separately.
     */
    private long like;
    private String content;
    private boolean likeByMyself;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public long getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(long commentTime) {
        this.commentTime = commentTime;
    }

    public long getLike() {
        return like;
    }

    public void setLike(long like) {
        this.like = like;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isLikeByMyself() {
        return likeByMyself;
    }

    public void setLikeByMyself(boolean likeByMyself) {
        this.likeByMyself = likeByMyself;
    }
}
