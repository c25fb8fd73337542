/*
 * Connects two messaging endpoints to the Mongo monitoring service bean: an asynchronous queue
 * named after the route id and the db topic. Both pass their messages to the injected service, and
 * the bean component chooses which service method receives each one.
 */
package com.e2e.stingray.service.mongomonitoring.integration;

import com.e2e.stingray.core.integration.StingrayRouteBuilder;
import com.e2e.stingray.core.service.mongo.MongoMonitoringServiceRoute;
import com.e2e.stingray.service.mongomonitoring.service.MongoMonitoringService;

import javax.inject.Inject;

@MongoMonitoringServiceRoute
public class MongoMonitoringServiceRoutes extends StingrayRouteBuilder {
	private static final String ROUTE_ID = "mongoMonitoringService";
	
	@Inject
	private MongoMonitoringService mongoMonitoringService;
	
	@Override
	public void configure() {
		from("sjms:" + ROUTE_ID + "?synchronous=false")
			.routeId(ROUTE_ID)
			.bean(mongoMonitoringService);
		from("sjms:topic:db?")
			.routeId(ROUTE_ID + ":db")
			.bean(mongoMonitoringService);
	}
	
	public void start() {
		// Starts both routes by id, so these ids must match the ones given in configure.
		super.start(ROUTE_ID, ROUTE_ID + ":db");
	}
}
