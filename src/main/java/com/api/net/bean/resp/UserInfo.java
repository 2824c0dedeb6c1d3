/*
 * Holds one user's data in mutable fields with paired getters and setters; nothing here validates
 * or derives values, so the token, counts and balance are whatever the last setter call stored.
 */
package com.api.net.bean.resp;

import java.io.Serializable;

/**
 * The signed-in user: token, profile, balance in cents and film counts.
 */
public class UserInfo implements Serializable {

    private long id;
    /**
     * Sits in the same object as the profile fields, so Java serialization of the object writes
     * the token along with them.
     */
    private String token;
    private String nick;
    private String mobile;
    private String avatar;
    /**
     * A double, so a whole value such as 500 reads back as 500.0.
     */
    private double balance;
    private int seenFilmCount;
    private int likeFilmCount;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public int getSeenFilmCount() {
        return seenFilmCount;
    }

    public void setSeenFilmCount(int seenFilmCount) {
        this.seenFilmCount = seenFilmCount;
    }

    public int getLikeFilmCount() {
        return likeFilmCount;
    }

    public void setLikeFilmCount(int likeFilmCount) {
        this.likeFilmCount = likeFilmCount;
    }
}
