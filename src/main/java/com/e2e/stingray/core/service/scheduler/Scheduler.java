/*
 * Turns a Job and its schedule's trigger into a fixed-rate task on TaskService. It keeps one task
 * per group and name, so scheduling again replaces the earlier task and cancels it.
 */
package com.e2e.stingray.core.service.scheduler;

import com.e2e.stingray.core.data.model.job.Job;
import com.e2e.stingray.core.data.model.schedule.Schedule;
import com.e2e.stingray.core.data.model.schedule.ScheduleTimeUnit;
import com.e2e.stingray.core.data.model.schedule.Trigger;
import com.e2e.stingray.core.service.task.Task;
import com.e2e.stingray.core.service.task.TaskService;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

/**
 * Runs jobs from their trigger's start time, then every interval; runs of one job never overlap.
 */
@ApplicationScoped
public class Scheduler {

    @Inject
    private TaskService taskService;

    private final Map<String, Task> tasks = new ConcurrentHashMap<>();

    public void schedule(Job job, Schedule schedule) {
        Trigger trigger = schedule.getTrigger();
        // Seconds until the start time, rounded up by adding 999 ms before truncating, and 0 when
        // it has passed; e.g. 2.3 s away gives 3.
        long delay = Math.max(0, Duration.between(LocalDateTime.now(), trigger.getStartTime()).plusMillis(999).getSeconds());
        // Maps the unit onto TimeUnit by constant name; e.g. interval 2 with HOURS gives 7200.
        long period = TimeUnit.valueOf(trigger.getUnit().name()).toSeconds(trigger.getInterval());
        Task task = taskService.scheduleAtFixedRate(job::execute, delay, period, ScheduleTimeUnit.SECONDS);
        // put returns the task already under this key, which is then cancelled; on a first
        // schedule it is null, and cancelTask ignores it.
        taskService.cancelTask(tasks.put(key(job.getName(), job.getGroup()), task));
    }

    public void unschedule(String name, String group) {
        taskService.cancelTask(tasks.remove(key(name, group)));
    }

    private static String key(String name, String group) {
        // E.g. group "mongo" and name "stats" give "mongo.stats".
        return group + "." + name;
    }

}
