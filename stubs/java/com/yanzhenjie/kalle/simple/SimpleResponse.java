package com.yanzhenjie.kalle.simple;

/**
 * Stand-in for Kalle's SimpleResponse: the HTTP status and, as the converter read them, the
 * success payload or the failure.
 */
public class SimpleResponse<S, F> {
    private final int code;
    private final S succeed;
    private final F failed;

    public SimpleResponse(int code, S succeed, F failed) {
        this.code = code;
        this.succeed = succeed;
        this.failed = failed;
    }

    public int code() {
        return code;
    }

    public S succeed() {
        return succeed;
    }

    public F failed() {
        return failed;
    }
}
