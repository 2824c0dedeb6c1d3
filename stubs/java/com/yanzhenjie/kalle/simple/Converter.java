package com.yanzhenjie.kalle.simple;

import java.lang.reflect.Type;

/**
 * Stand-in for Kalle's converter hook: turns a reply into the response a callback receives.
 */
public interface Converter {

    /**
     * @param succeed the callback's success type
     * @param code    the HTTP status
     * @param body    the reply's text, or null when it has none
     */
    SimpleResponse<?, ?> convert(Type succeed, int code, String body) throws Exception;
}
