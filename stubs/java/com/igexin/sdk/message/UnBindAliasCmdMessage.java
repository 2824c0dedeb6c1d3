package com.igexin.sdk.message;

/**
 * Stand-in for Getui's unbind-alias command result (action 10011).
 */
public abstract class UnBindAliasCmdMessage extends GTCmdMessage {
    public abstract String getSn();

    public abstract String getCode();
}
