package com.yanzhenjie.kalle;

import com.yanzhenjie.kalle.simple.Converter;
import com.yanzhenjie.kalle.simple.SimpleBodyRequest;
import com.yanzhenjie.kalle.simple.SimpleUrlRequest;

/**
 * Stand-in for Kalle's entry point (the library is not served): builds GET and POST requests,
 * cancels them by tag, and takes the converter that turns replies into responses.
 */
public class Kalle {

    public static SimpleUrlRequest.Api get(String url) {
        return new SimpleUrlRequest.Api(url);
    }

    public static SimpleBodyRequest.Api post(String url) {
        return new SimpleBodyRequest.Api(url);
    }

    /**
     * Every unfinished request carrying this tag calls back nothing further.
     */
    public static void cancel(Object tag) {
        Request.cancel(tag);
    }

    public static void setConverter(Converter converter) {
        Request.converter = converter;
    }
}
