package com.framework.http;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.yanzhenjie.kalle.Kalle;
import com.yanzhenjie.kalle.simple.Converter;
import com.yanzhenjie.kalle.simple.SimpleResponse;

import java.lang.reflect.Type;

/**
 * Sets up Kalle for the backend's replies: the HTTP status is the outcome, and the body is
 * {"code":status,"message":"...","data":payload}. On 200 the data is read into the callback's
 * type; otherwise the message is the failure.
 */
public class NetClient {

    /**
     * Replies are not cached, so cacheDir is not used.
     */
    public static void init(Context context, String cacheDir) {
        Kalle.setConverter(new Converter() {
            @Override
            public SimpleResponse<?, ?> convert(Type succeed, int code, String body) {
                JSONObject json = JSON.parseObject(body);
                if (code == 200) {
                    return new SimpleResponse<>(code, json.getObject("data", succeed), null);
                }
                return new SimpleResponse<>(code, null, json.getString("message"));
            }
        });
    }
}
