/*
 * DeviceObject subtype adding nothing beyond its id and data map.
 */
package com.e2e.stingray.core.data.model.device;

public class Device extends DeviceObject {

    public Device(String id) {
        super(id);
    }

}
