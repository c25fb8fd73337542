/*
 * Application-scoped entry bean whose start applies the stored log level to the root logger.
 */
package com.e2e.stingray.core.service;

import com.e2e.stingray.core.service.log.LogService;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

@ApplicationScoped
public class Stingray {

    @Inject
    private LogService logService;

    public void start() {
        logService.setLogLevel();
    }

}
