package com.yanzhenjie.kalle.simple;

import com.yanzhenjie.kalle.Params;
import com.yanzhenjie.kalle.Request;

/**
 * Stand-in for Kalle's SimpleUrlRequest: a GET whose parameters go in the query string.
 */
public class SimpleUrlRequest {

    public static class Api extends Request<Api> {

        public Api(String url) {
            super("GET", url);
        }

        public Api params(Params params) {
            addQuery(params);
            return this;
        }

        public Api param(String key, Object value) {
            addQuery(key, value);
            return this;
        }
    }
}
