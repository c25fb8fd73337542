package com.e2e.stingray.service.hostmonitoring.service;

import com.e2e.stingray.core.service.service.ManagedService;

import javax.enterprise.context.ApplicationScoped;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the platform's host monitoring service, which runs elsewhere: it only logs what it
 * would start or stop.
 */
@ApplicationScoped
public class HostMonitoringService implements ManagedService {
    private static final Logger logger = LoggerFactory.getLogger(HostMonitoringService.class);

    @Override
    public void start() {
        start(null);
    }

    public void start(String host) {
        logger.info("stand-in: would start host monitoring of {}", host);
    }

    @Override
    public void stop() {
        logger.info("stand-in: would stop host monitoring");
    }

}
