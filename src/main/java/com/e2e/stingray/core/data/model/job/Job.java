/*
 * Abstract unit of work identified by name and group; Scheduler keys its tasks by group and name
 * and calls execute on each run.
 */
package com.e2e.stingray.core.data.model.job;

public abstract class Job {

    private String name;

    private String group;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public abstract void execute();

}
