/*
 * Immutable timing of a schedule: first run at startTime, then once every interval of unit.
 * Scheduler turns these into a delay and a period in seconds.
 */
package com.e2e.stingray.core.data.model.schedule;

import java.time.LocalDateTime;

public class Trigger {

    /**
     * Count of units; e.g. 5 with MINUTES means a run every 300 seconds.
     */
    private final long interval;

    private final ScheduleTimeUnit unit;

    private final LocalDateTime startTime;

    Trigger(long interval, ScheduleTimeUnit unit, LocalDateTime startTime) {
        this.interval = interval;
        this.unit = unit;
        this.startTime = startTime;
    }

    public long getInterval() {
        return interval;
    }

    public ScheduleTimeUnit getUnit() {
        return unit;
    }

    public LocalDateTime getStartTime() {
        return startTime;
    }

}
