/*
 * Reads the log configuration document and sets the Logback root logger's level from it.
 */
package com.e2e.stingray.core.service.log;

import com.e2e.stingray.core.data.model.configuration.LogConfiguration;
import com.e2e.stingray.core.service.configuration.ConfigurationService;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import org.slf4j.LoggerFactory;

@ApplicationScoped
public class LogService {

    @Inject
    private ConfigurationService configurationService;

    public void setLogLevel() {
        LogConfiguration configuration = configurationService.retrieveConfiguration(LogConfiguration.class);
        // The cast requires Logback to be the SLF4J binding.
        Logger root = (Logger) LoggerFactory.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME);
        // Requires the log document to exist; a missing or unrecognized level name becomes DEBUG.
        root.setLevel(Level.toLevel(configuration.getLevel()));
    }

}
