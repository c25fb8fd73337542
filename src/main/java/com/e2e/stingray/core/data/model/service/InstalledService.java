/*
 * Service installed on a device: a DeviceObject id and data plus a name and a status, filled from
 * MongoDB by ServiceService.
 */
package com.e2e.stingray.core.data.model.service;

import com.e2e.stingray.core.data.model.device.DeviceObject;

public class InstalledService extends DeviceObject {

    private String name;

    /**
     * Null when the stored document has no status field.
     */
    private ServiceStatus status;

    public InstalledService(String id) {
        super(id);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ServiceStatus getStatus() {
        return status;
    }

    public void setStatus(ServiceStatus status) {
        this.status = status;
    }

}
