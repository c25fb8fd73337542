/*
 * Immutable serializable message reporting one service's status by id; both fields are set once,
 * at construction.
 */
package com.e2e.stingray.core.data.model.service;

import com.e2e.stingray.core.integration.Message;

public class ServiceStatusMessage implements Message {

    private static final long serialVersionUID = 1L;

    private final String serviceId;

    private final ServiceStatus status;

    public ServiceStatusMessage(String serviceId, ServiceStatus status) {
        this.serviceId = serviceId;
        this.status = status;
    }

    public String getServiceId() {
        return serviceId;
    }

    public ServiceStatus getStatus() {
        return status;
    }

}
