/*
 * Names the log-rolling managed service; NAME is also passed to file management at start.
 */
package com.e2e.stingray.service.mongolog.service;

import com.e2e.stingray.core.service.service.ManagedService;

public interface MongoLogService extends ManagedService {

    String NAME = "mongoLog";

}
