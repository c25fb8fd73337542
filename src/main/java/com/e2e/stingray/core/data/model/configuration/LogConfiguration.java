/*
 * Log settings document, stored under _id "log", carrying the root logger's level name.
 */
package com.e2e.stingray.core.data.model.configuration;

public class LogConfiguration extends Configuration {

    private static final String NAME = "log";

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Parsed by Logback in LogService, where an unrecognized name falls back to DEBUG.
     */
    private String level;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

}
