package com.e2e.stingray.core.data.model.schedule;

/**
 * Named as in java.util.concurrent.TimeUnit.
 */
public enum ScheduleTimeUnit {
    SECONDS, MINUTES, HOURS, DAYS
}
