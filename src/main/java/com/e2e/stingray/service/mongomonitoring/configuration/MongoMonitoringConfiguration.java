/*
 * Settings object registered under the name "mongoMonitoring". collectionInterval is paired with
 * collectionTimeUnit to express a collection period, and both are nullable values reached through
 * plain getters and setters.
 */
package com.e2e.stingray.service.mongomonitoring.configuration;

import com.e2e.stingray.core.data.model.configuration.Configuration;
import com.e2e.stingray.core.data.model.schedule.ScheduleTimeUnit;

public class MongoMonitoringConfiguration extends Configuration {

    public static final String NAME = "mongoMonitoring";

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Counted in units of collectionTimeUnit; this class does not check that both are set.
     */
    private Integer collectionInterval;

    private ScheduleTimeUnit collectionTimeUnit;

    public Integer getCollectionInterval() {
        return collectionInterval;
    }

    public void setCollectionInterval(Integer collectionInterval) {
        this.collectionInterval = collectionInterval;
    }

    public ScheduleTimeUnit getCollectionTimeUnit() {
        return collectionTimeUnit;
    }

    public void setCollectionTimeUnit(ScheduleTimeUnit collectionTimeUnit) {
        this.collectionTimeUnit = collectionTimeUnit;
    }

}
