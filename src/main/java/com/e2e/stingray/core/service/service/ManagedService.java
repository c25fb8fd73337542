package com.e2e.stingray.core.service.service;

import org.slf4j.LoggerFactory;

public interface ManagedService {

    void start();

    void stop();

    static void stop(ManagedService service) {
        if (service != null) {
            stopProcess(service::stop);
        }
    }

    /**
     * Runs one stop step, logging a failure so later stop steps still run.
     */
    static void stopProcess(Runnable process) {
        try {
            process.run();
        } catch (Exception e) {
            LoggerFactory.getLogger(ManagedService.class).warn("error while stopping", e);
        }
    }

}
