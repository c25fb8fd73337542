package com.e2e.stingray.common.cdi;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;

/**
 * Boots Weld SE and runs the application on the container's instance of the concrete class.
 */
public abstract class CdiApplication {

    private WeldContainer container;

    private CdiApplication application;

    public void start() {
        container = new Weld().initialize();
        application = container.select(getClass()).get();
        application.startApp();
    }

    public void stop() {
        application.stopApp();
        container.shutdown();
    }

    public abstract void startApp();

    public abstract void stopApp();

}
