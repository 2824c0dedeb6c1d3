package com.framework.http;

/**
 * Receives the outcome of one backend call, on the main thread.
 */
public interface ApiCallback<T> {

    /**
     * The call answered HTTP 200; result is the reply's data.
     */
    void onSuccess(T result);

    /**
     * The call answered another status than 200 or 401 (or failed to reach the server); msg is
     * readable text.
     */
    void onFailed(int code, String msg);
}
