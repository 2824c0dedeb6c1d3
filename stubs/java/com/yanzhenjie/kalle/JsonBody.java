package com.yanzhenjie.kalle;

/**
 * Stand-in for Kalle's JsonBody: JSON text sent as a POST body (the caller's headers give its
 * content type).
 */
public class JsonBody {
    final String text;

    public JsonBody(String text) {
        this.text = text;
    }
}
