/*
 * Process entry point that boots the CDI application and drives the injected MongoLogService.
 * startApp starts the service and logs before and after the call; stopApp stops it and logs. main
 * starts a fresh instance, while startService and stopService act on one static instance and
 * ignore their arguments.
 */
package com.e2e.stingray.service.mongolog.service;

import com.e2e.stingray.common.cdi.CdiApplication;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApplicationScoped
public class MongoLogServiceApp extends CdiApplication {

    private static final Logger logger = LoggerFactory.getLogger(MongoLogServiceApp.class);

    /**
     * Shared by startService and stopService, so a stop acts on the same instance that
     * startService started.
     */
    private final static MongoLogServiceApp service = new MongoLogServiceApp();

    @Inject
    private MongoLogService mongoLogService;

    public static void main(String[] args) {
        new MongoLogServiceApp().start();
    }

    @Override
    public void startApp() {
        logger.info("starting Mongo Log Service");
        mongoLogService.start();
        logger.info("Mongo Log Service started");
    }

    @Override
    public void stopApp() {
        mongoLogService.stop();
        logger.info("Mongo Log Service stopped");
    }

    public static void startService(String[] args) {
        service.start();
    }

    public static void stopService(String[] args) {
        service.stop();
    }

}
