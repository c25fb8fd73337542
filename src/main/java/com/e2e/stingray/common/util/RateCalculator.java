package com.e2e.stingray.common.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RateCalculator {

    private final Map<String, Long> readings = new ConcurrentHashMap<>();

    /**
     * The increase since the previous reading under the key; null on the first reading, for a null
     * value, and when the value fell (the counter restarted).
     */
    public Long getDiff(String key, Number value, long nowMillis) {
        if (value == null) {
            return null;
        }
        Long previous = readings.put(key, value.longValue());
        if (previous == null || value.longValue() < previous) {
            return null;
        }
        return value.longValue() - previous;
    }

}
