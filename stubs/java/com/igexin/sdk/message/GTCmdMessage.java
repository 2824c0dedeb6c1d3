package com.igexin.sdk.message;

/**
 * Stand-in for Getui's command result; the stand-in push never delivers one. The action code tells
 * which subclass it is.
 */
public abstract class GTCmdMessage {
    public abstract int getAction();
}
