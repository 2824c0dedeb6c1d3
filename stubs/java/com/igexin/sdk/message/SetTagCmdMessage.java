package com.igexin.sdk.message;

/**
 * Stand-in for Getui's set-tag command result (action 10009).
 */
public abstract class SetTagCmdMessage extends GTCmdMessage {
    public abstract String getSn();

    public abstract String getCode();
}
