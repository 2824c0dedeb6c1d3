package com.framework.http;

import android.content.Context;

import com.yanzhenjie.kalle.simple.Callback;
import com.yanzhenjie.kalle.simple.SimpleResponse;

/**
 * The callback of every request: the success payload is read as T, a failure is the server's
 * message. A request without a reply it can read is answered like a failed one, with code 0.
 */
public abstract class SimpleCallback<T> extends Callback<T, String> {

    /**
     * Requests are cancelled by their tag, not with the screen, so the context is not kept.
     */
    public SimpleCallback(Context context) {
    }

    @Override
    public void onException(Exception e) {
        onResponse(new SimpleResponse<T, String>(0, null, "网络连接失败，请稍后重试"));
    }
}
