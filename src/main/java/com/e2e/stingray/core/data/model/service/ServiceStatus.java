/*
 * The two run states, parsed by constant name in ServiceService.
 */
package com.e2e.stingray.core.data.model.service;

public enum ServiceStatus {
    RUNNING, NOT_RUNNING
}
