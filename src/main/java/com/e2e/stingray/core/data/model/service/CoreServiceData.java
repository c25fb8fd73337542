/*
 * Constant data-map keys for a service's host name and IP address.
 */
package com.e2e.stingray.core.data.model.service;

public final class CoreServiceData {

    public static final String HOSTNAME = "hostname";

    public static final String IP_ADDRESS = "ipAddress";

    private CoreServiceData() {
    }

}
