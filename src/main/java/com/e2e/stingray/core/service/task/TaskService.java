/*
 * Application-scoped scheduler over a shared pool of four threads. It returns Task handles and
 * stops all work when the bean is destroyed.
 */
package com.e2e.stingray.core.service.task;

import com.e2e.stingray.core.data.model.schedule.ScheduleTimeUnit;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PreDestroy;
import javax.enterprise.context.ApplicationScoped;

@ApplicationScoped
public class TaskService {

    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(4);

    public Task scheduleAtFixedRate(Runnable runnable, long delay, long period, ScheduleTimeUnit unit) {
        // Units map by constant name, e.g. MINUTES to TimeUnit.MINUTES; the executor rejects a
        // period of zero or less.
        return new Task(executor.scheduleAtFixedRate(runnable, delay, period, TimeUnit.valueOf(unit.name())));
    }

    /**
     * A null task, as left by a failed start, is ignored.
     */
    public void cancelTask(Task task) {
        if (task != null) {
            task.cancel();
        }
    }

    @PreDestroy
    void shutdown() {
        // shutdownNow drops queued runs and interrupts running ones.
        executor.shutdownNow();
    }

}
