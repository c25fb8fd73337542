/*
 * Fluent builder for Trigger; unset fields keep their defaults (interval 0, unit and startTime
 * null), and build passes them on unchecked.
 */
package com.e2e.stingray.core.data.model.schedule;

import java.time.LocalDateTime;

public class TriggerBuilder {

    private long interval;

    private ScheduleTimeUnit unit;

    private LocalDateTime startTime;

    public TriggerBuilder interval(long interval) {
        this.interval = interval;
        return this;
    }

    public TriggerBuilder unit(ScheduleTimeUnit unit) {
        this.unit = unit;
        return this;
    }

    public TriggerBuilder startTime(LocalDateTime startTime) {
        this.startTime = startTime;
        return this;
    }

    /**
     * Scheduler needs a non-null unit and startTime here, and the executor rejects a period of
     * zero.
     */
    public Trigger build() {
        return new Trigger(interval, unit, startTime);
    }

}
