package com.igexin.sdk.message;

/**
 * Stand-in for Getui's bind-alias command result (action 10010).
 */
public abstract class BindAliasCmdMessage extends GTCmdMessage {
    public abstract String getSn();

    public abstract String getCode();
}
