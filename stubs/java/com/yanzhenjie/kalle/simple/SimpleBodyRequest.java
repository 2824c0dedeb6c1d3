package com.yanzhenjie.kalle.simple;

import com.yanzhenjie.kalle.JsonBody;
import com.yanzhenjie.kalle.Request;

/**
 * Stand-in for Kalle's SimpleBodyRequest: a POST that sends a JSON body.
 */
public class SimpleBodyRequest {

    public static class Api extends Request<Api> {

        public Api(String url) {
            super("POST", url);
        }

        public Api body(JsonBody body) {
            setBody(body);
            return this;
        }
    }
}
