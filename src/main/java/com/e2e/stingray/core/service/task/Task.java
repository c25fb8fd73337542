/*
 * Wraps a ScheduledFuture so callers can cancel future runs without interrupting one in progress.
 */
package com.e2e.stingray.core.service.task;

import java.util.concurrent.ScheduledFuture;

public class Task {

    private final ScheduledFuture<?> future;

    public Task(ScheduledFuture<?> future) {
        this.future = future;
    }

    public void cancel() {
        future.cancel(false);
    }

}
