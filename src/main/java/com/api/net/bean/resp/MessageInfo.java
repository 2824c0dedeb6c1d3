/*
 * Holds one message and links it to two nested beans, a UserInfo for the sender and a FilmInfo, so
 * one parsed message carries both objects. The setters store those references directly, so later
 * changes to a nested object are also seen through this message.
 */
package com.api.net.bean.resp;

import com.api.net.bean.resp.film.FilmInfo;

import java.io.Serializable;

/**
 * One system message: title, content, read status, time, and the sender and film it is about.
 */
public class MessageInfo implements Serializable {

    private long id;
    private String title;
    private String content;
    /**
     * An int code with no named constants here; a new instance starts at 0.
     */
    private int status;
    private long createdTimestamp;
    /**
     * May be null, since nothing in this class requires a sender or film to be set.
     */
    private UserInfo sender;
    private FilmInfo film;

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCreatedTimestamp() {
        return createdTimestamp;
    }

    public void setCreatedTimestamp(long createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    public UserInfo getSender() {
        return sender;
    }

    public void setSender(UserInfo sender) {
        this.sender = sender;
    }

    public FilmInfo getFilm() {
        return film;
    }

    public void setFilm(FilmInfo film) {
        this.film = film;
    }
}
