package com.igexin.sdk.message;

/**
 * Stand-in for Getui's notification message; the stand-in push never delivers one, so only the
 * getters the app reads are declared.
 */
public abstract class GTNotificationMessage {
    public abstract String getAppid();

    public abstract String getTaskId();

    public abstract String getMessageId();

    public abstract String getPkgName();

    public abstract String getClientId();

    public abstract String getTitle();

    public abstract String getContent();
}
