/*
 * Base for route builders that add their routes to the injected CamelContext on the first start,
 * then start or stop routes by id. Both methods are synchronized, so start and stop never
 * interleave on one instance.
 */
package com.e2e.stingray.core.integration;

import com.e2e.stingray.core.service.ServiceException;

import javax.inject.Inject;

import org.apache.camel.CamelContext;
import org.apache.camel.builder.RouteBuilder;

public abstract class StingrayRouteBuilder extends RouteBuilder {

    @Inject
    private CamelContext camelContext;

    /**
     * Ids from the last start; stop acts only on these, and before any start it does nothing.
     */
    private String[] routeIds = new String[0];

    private boolean added;

    public synchronized void start(String... routeIds) {
        this.routeIds = routeIds;
        try {
            // Routes are added only once; later starts just restart them by id. If addRoutes
            // throws, added stays false.
            if (!added) {
                camelContext.addRoutes(this);
                added = true;
            }
            for (String routeId : routeIds) {
                camelContext.getRouteController().startRoute(routeId);
            }
        } catch (Exception e) {
            // Any failure, including from addRoutes, surfaces as an unchecked ServiceException.
            throw new ServiceException("Could not start routes", e);
        }
    }

    public synchronized void stop() {
        try {
            for (String routeId : routeIds) {
                camelContext.getRouteController().stopRoute(routeId);
            }
        } catch (Exception e) {
            throw new ServiceException("Could not stop routes", e);
        }
    }

}
