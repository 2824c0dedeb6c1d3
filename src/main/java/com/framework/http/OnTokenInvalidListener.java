package com.framework.http;

/**
 * Told when the server answers 401: the session token is missing or no longer valid.
 */
public interface OnTokenInvalidListener {
    void onTokenInvalid();
}
