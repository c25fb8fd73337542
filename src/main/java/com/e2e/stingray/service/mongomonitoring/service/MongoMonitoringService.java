/*
 * Contract for the Mongo monitoring service, adding no members beyond ManagedService.
 */
package com.e2e.stingray.service.mongomonitoring.service;

import com.e2e.stingray.core.service.service.ManagedService;

public interface MongoMonitoringService extends ManagedService {

}
