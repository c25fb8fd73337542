/*
 * Fluent builder for Schedule: the id is fixed at construction, and trigger and serial are set by
 * chained calls. An unset trigger stays null and serial stays false.
 */
package com.e2e.stingray.core.data.model.schedule;

public class ScheduleBuilder {

    private final String id;

    private Trigger trigger;

    private boolean serial;

    public ScheduleBuilder(String id) {
        this.id = id;
    }

    public ScheduleBuilder trigger(Trigger trigger) {
        this.trigger = trigger;
        return this;
    }

    public ScheduleBuilder serial(boolean serial) {
        this.serial = serial;
        return this;
    }

    public Schedule build() {
        return new Schedule(id, trigger, serial);
    }

}
