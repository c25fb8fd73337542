package com.e2e.stingray.core.service;

import com.e2e.stingray.core.service.log.LogService;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

/**
 * What every service of the platform does first on start.
 */
@ApplicationScoped
public class Stingray {

    @Inject
    private LogService logService;

    public void start() {
        logService.setLogLevel();
    }

}
