/*
 * Identifies a device-side object by id and holds its readings in a mutable key-to-value map, with
 * getters that convert on read.
 */
package com.e2e.stingray.core.data.model.device;

import java.util.HashMap;
import java.util.Map;

public class DeviceObject {

    private final String id;

    /**
     * Plain HashMap, not synchronized; getData hands out this live map.
     */
    private final Map<String, Object> data = new HashMap<>();

    public DeviceObject(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(String key, Object value) {
        data.put(key, value);
    }

    public String getDataAsString(String key) {
        Object value = data.get(key);
        return value != null ? value.toString() : null;
    }

    public Long getDataAsLong(String key) {
        Object value = data.get(key);
        // Null when the key is absent; a stored value that is not a Number throws
        // ClassCastException.
        return value != null ? ((Number) value).longValue() : null;
    }

    @SuppressWarnings("unchecked")
    public <E extends Enum<E>> E getDataAsEnum(String key) {
        // Unchecked cast: a wrong stored type fails only where the caller uses the result.
        return (E) data.get(key);
    }

}
