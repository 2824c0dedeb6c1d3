/*
 * This class is abstract here, while Getui's FeedbackCmdMessage is a concrete class.
 */
package com.igexin.sdk.message;

/**
 * Stand-in for Getui's feedback command result (action 10006).
 */
public abstract class FeedbackCmdMessage extends GTCmdMessage {
    public abstract String getAppid();

    public abstract String getTaskId();

    public abstract String getActionId();

    public abstract String getResult();

    public abstract long getTimeStamp();

    public abstract String getClientId();
}
