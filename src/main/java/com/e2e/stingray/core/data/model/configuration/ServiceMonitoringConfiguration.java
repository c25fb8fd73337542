/*
 * Service monitoring settings document with _id "serviceMonitoring", holding the interval between
 * status messages.
 */
package com.e2e.stingray.core.data.model.configuration;

public class ServiceMonitoringConfiguration extends Configuration {

    private static final String NAME = "serviceMonitoring";

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Seconds between service status messages.
     */
    private Integer interval;

    /**
     * Boxed, so null when the stored document lacks the field.
     */
    public Integer getInterval() {
        return interval;
    }

    public void setInterval(Integer interval) {
        this.interval = interval;
    }

}
