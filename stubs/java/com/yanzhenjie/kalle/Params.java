package com.yanzhenjie.kalle;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Kalle's Params: the query parameters of a GET, kept in the order they were added.
 */
public class Params {
    final Map<String, String> values;

    private Params(Map<String, String> values) {
        this.values = values;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * A new builder holding these parameters.
     */
    public Builder builder() {
        Builder builder = new Builder();
        builder.values.putAll(values);
        return builder;
    }

    public static class Builder {
        final Map<String, String> values = new LinkedHashMap<>();

        /**
         * Takes strings and numbers and booleans in their text form; a null value leaves the key
         * out.
         */
        public Builder add(String key, Object value) {
            if (value != null) {
                values.put(key, String.valueOf(value));
            }
            return this;
        }

        public Params build() {
            return new Params(new LinkedHashMap<>(values));
        }
    }
}
