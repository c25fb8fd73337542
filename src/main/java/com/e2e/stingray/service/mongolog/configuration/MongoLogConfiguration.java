/*
 * Holds the log-rolling service's settings. logName is compiled as a regular expression over file
 * names in the log directory. interval is the roll period in seconds. maxLogs is how many zip
 * archives are kept. getName reports the fixed name "mongoLogService".
 */
package com.e2e.stingray.service.mongolog.configuration;

import com.e2e.stingray.core.data.model.configuration.Configuration;

public class MongoLogConfiguration extends Configuration {

    private static final String NAME = "mongoLogService";

    @Override
    public String getName() {
        return NAME;
    }

    private String logName;

    private Integer interval;

    private Integer maxLogs;

    public String getLogName() {
        return logName;
    }

    public void setLogName(String logName) {
        this.logName = logName;
    }

    public Integer getInterval() {
        return interval;
    }

    public void setInterval(Integer interval) {
        this.interval = interval;
    }

    public Integer getMaxLogs() {
        return maxLogs;
    }

    public void setMaxLogs(Integer maxLogs) {
        this.maxLogs = maxLogs;
    }

}
