package com.igexin.sdk.message;

/**
 * Stand-in for Getui's pass-through message; the stand-in push never delivers one, so only the
 * getters the app reads are declared.
 */
public abstract class GTTransmitMessage {
    public abstract String getAppid();

    public abstract String getTaskId();

    public abstract String getMessageId();

    public abstract byte[] getPayload();

    public abstract String getPkgName();

    public abstract String getClientId();
}
