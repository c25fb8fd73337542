package com.e2e.stingray.core.data.model.service;

/**
 * Keys of an installed service's data.
 */
public final class CoreServiceData {

    public static final String HOSTNAME = "hostname";

    public static final String IP_ADDRESS = "ipAddress";

    private CoreServiceData() {
    }

}
