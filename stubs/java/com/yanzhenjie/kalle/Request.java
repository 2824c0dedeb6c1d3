package com.yanzhenjie.kalle;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.kalle.simple.Callback;
import com.yanzhenjie.kalle.simple.Converter;
import com.yanzhenjie.kalle.simple.SimpleResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for what Kalle's request builders share: the exchange runs over HttpURLConnection on a
 * background thread, and the converted reply (or the failure) reaches the callback on the main
 * looper, unless the request was cancelled by its tag in the meantime.
 */
public abstract class Request<A extends Request<A>> {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final List<Request<?>> RUNNING = new CopyOnWriteArrayList<>();
    static Converter converter;

    private final String method;
    private final String url;
    private final Params.Builder query = Params.newBuilder();
    private Object tag;
    private Headers headers = new Headers();
    private JsonBody body;

    protected Request(String method, String url) {
        this.method = method;
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public A tag(Object tag) {
        this.tag = tag;
        return (A) this;
    }

    @SuppressWarnings("unchecked")
    public A setHeaders(Headers headers) {
        this.headers = headers;
        return (A) this;
    }

    protected void addQuery(Params params) {
        query.values.putAll(params.values);
    }

    protected void addQuery(String key, Object value) {
        query.add(key, value);
    }

    protected void setBody(JsonBody body) {
        this.body = body;
    }

    /**
     * Only onResponse or onException is ever called back here, and at most once; Kalle also calls
     * onStart and onEnd around them, and onCancel for a cancelled request.
     */
    public <S, F> void perform(final Callback<S, F> callback) {
        RUNNING.add(this);
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    @SuppressWarnings("unchecked")
                    final SimpleResponse<S, F> response = (SimpleResponse<S, F>) exchange(callback);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (finish()) callback.onResponse(response);
                        }
                    });
                } catch (final Exception e) {
                    // The exception reaches the callback as it was thrown, whether by the
                    // connection or by the converter; Kalle hands over its own error types
                    // instead.
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (finish()) callback.onException(e);
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends the request and hands the status and body text to the converter.
     */
    private SimpleResponse<?, ?> exchange(Callback<?, ?> callback) throws Exception {
        StringBuilder target = new StringBuilder(url);
        for (Map.Entry<String, String> entry : query.values.entrySet()) {
            target.append(target.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(target.toString()).openConnection();
        try {
            connection.setRequestMethod(method);
            for (String[] header : headers.values) {
                connection.addRequestProperty(header[0], header[1]);
            }
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.text.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            return converter.convert(callback.getSucceed(), code, in == null ? null : read(in));
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws Exception {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Runs on the main looper: false when the request was cancelled, so nothing is called back.
     */
    private boolean finish() {
        return RUNNING.remove(this);
    }

    /**
     * Cancelling here only drops the callback, and the exchange runs on to its end; Kalle also
     * stops the exchange itself.
     */
    static void cancel(Object tag) {
        for (Request<?> request : RUNNING) {
            if (tag.equals(request.tag)) {
                RUNNING.remove(request);
            }
        }
    }
}
