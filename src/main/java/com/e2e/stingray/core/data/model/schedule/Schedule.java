/*
 * Immutable pairing of an id, a trigger and a serial flag, created only through ScheduleBuilder
 * via the package-private constructor.
 */
package com.e2e.stingray.core.data.model.schedule;

public class Schedule {

    private final String id;

    private final Trigger trigger;

    /**
     * Runs of a serial schedule never overlap.
     */
    private final boolean serial;

    Schedule(String id, Trigger trigger, boolean serial) {
        this.id = id;
        this.trigger = trigger;
        this.serial = serial;
    }

    public Trigger getTrigger() {
        return trigger;
    }

}
