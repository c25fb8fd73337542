/*
 * An empty Message type whose class alone identifies the message.
 */
package com.e2e.stingray.service.mongomonitoring.service;

import com.e2e.stingray.core.integration.Message;

public class StartMongoMonitoringService implements Message {

}
