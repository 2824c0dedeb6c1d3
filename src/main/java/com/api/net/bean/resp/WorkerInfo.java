/*
 * Pairs a person's name and role with a MediaInfo for the avatar, so the picture is reached
 * through that nested bean rather than through a plain string field.
 */
package com.api.net.bean.resp;

import com.api.net.bean.resp.film.MediaInfo;

import java.io.Serializable;

/**
 * One cast or crew member of a film: name, role and avatar.
 */
public class WorkerInfo implements Serializable {

    private String name;
    private String role;
    /**
     * Null until set; the setter keeps the reference it is given.
     */
    private MediaInfo avatarMedia;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public MediaInfo getAvatarMedia() {
        return avatarMedia;
    }

    public void setAvatarMedia(MediaInfo avatarMedia) {
        this.avatarMedia = avatarMedia;
    }
}
