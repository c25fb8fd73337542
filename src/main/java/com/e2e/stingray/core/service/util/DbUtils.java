package com.e2e.stingray.core.service.util;

import org.bson.Document;

public final class DbUtils {

    private DbUtils() {
    }

    /**
     * The value at the dotted path through nested documents, null when a step is missing. A number
     * comes back as the requested Integer, Long or Double.
     */
    public static <T> T getProperty(Document doc, String path, Class<T> type) {
        Object value = doc;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Document)) {
                return null;
            }
            value = ((Document) value).get(key);
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == Integer.class) {
                value = number.intValue();
            } else if (type == Long.class) {
                value = number.longValue();
            } else if (type == Double.class) {
                value = number.doubleValue();
            }
        }
        return type.cast(value);
    }

}
