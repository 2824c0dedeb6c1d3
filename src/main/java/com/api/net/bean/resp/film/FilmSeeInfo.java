/*
 * Bean for one film the user liked or saw, joining film facts with the user's own FilmCommentInfo,
 * and holding values only. Serializing an instance also serializes its comment. FilmCommentInfo
 * must therefore be Serializable whenever comment is non-null, or writing fails with
 * NotSerializableException.
 */
package com.api.net.bean.resp.film;

import java.io.Serializable;

/**
 * One liked or seen film, with the user's own comment (null when none).
 */
public class FilmSeeInfo implements Serializable {

    private String code;
    private String name;
    private String cover;
    private long releaseTs;
    private String director;
    private String actors;
    /**
     * Score and status read 0.0 and 0 when never set.
     */
    private double score;
    private int status;
    /**
     * Callers must test for null before reading anything from the comment.
     */
    private FilmCommentInfo comment;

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

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public long getReleaseTs() {
        return releaseTs;
    }

    public void setReleaseTs(long releaseTs) {
        this.releaseTs = releaseTs;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getActors() {
        return actors;
    }

    public void setActors(String actors) {
        this.actors = actors;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public FilmCommentInfo getComment() {
        return comment;
    }

    public void setComment(FilmCommentInfo comment) {
        this.comment = comment;
    }
}
