package com.pax.poslink.r;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Builds a fixed map from error codes, one put a pair. */
class ErrorMapBuilder {
    private final Map<Integer, Object> map = new HashMap<>();

    static ErrorMapBuilder create() {
        return new ErrorMapBuilder();
    }

    ErrorMapBuilder put(int code, Object value) {
        map.put(code, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    <V> Map<Integer, V> build() {
        return Collections.unmodifiableMap((Map<Integer, V>) (Map<Integer, ?>) map);
    }
}
