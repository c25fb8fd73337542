package com.e2e.stingray.core.service.filemanagement;

import com.e2e.stingray.core.service.service.ManagedService;

import javax.enterprise.context.ApplicationScoped;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the platform's file management service, which runs elsewhere: it only logs what it
 * would start or stop.
 */
@ApplicationScoped
public class FileManagementService implements ManagedService {
    private static final Logger logger = LoggerFactory.getLogger(FileManagementService.class);

    @Override
    public void start() {
        start(null);
    }

    public void start(String serviceName) {
        logger.info("stand-in: would start file management for {}", serviceName);
    }

    @Override
    public void stop() {
        logger.info("stand-in: would stop file management");
    }

}
