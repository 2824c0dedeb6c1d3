package com.yanzhenjie.kalle.simple;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Stand-in for Kalle's simple.Callback: receives a request's outcome on the main looper.
 */
public abstract class Callback<S, F> {

    /**
     * The type the success payload is read into: the first type argument the subclass gives its
     * superclass, e.g. List&lt;FilmSchedules&gt; for new SimpleCallback&lt;List&lt;FilmSchedules&gt;&gt;(context) {}.
     */
    public Type getSucceed() {
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public abstract void onResponse(SimpleResponse<S, F> response);

    /**
     * The request could not be sent or its reply could not be read.
     */
    public abstract void onException(Exception e);
}
