/*
 * Base for services that, under HA, run on one instance at a time. Without HA, initService starts
 * the subclass directly. With HA, it schedules checkLease every 3 seconds, which upserts a lease
 * document in the lock collection and starts or stops the subclass to match whether this instance
 * holds the lease. stop cancels the checks, stops a running subclass and deletes this instance's
 * lease so another instance can take it. The running flag and all transitions are guarded by the
 * instance monitor.
 */
package com.e2e.stingray.core.service.service;

import com.e2e.stingray.common.configuration.ConfigProperty;
import com.e2e.stingray.core.data.model.schedule.ScheduleTimeUnit;
import com.e2e.stingray.core.data.mongo.DefaultMongoClient;
import com.e2e.stingray.core.service.task.Task;
import com.e2e.stingray.core.service.task.TaskService;
import com.mongodb.MongoException;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.UpdateOptions;
import com.mongodb.client.model.Updates;

import java.util.Date;

import javax.inject.Inject;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Under HA, runs only on the instance that holds the lease of its job id in the lock collection.
 */
public abstract class HaService implements ManagedService {
    private static final Logger logger = LoggerFactory.getLogger(HaService.class);

    /**
     * Renewing every 3 s against a 10 s lease lets a couple of renewals fail before the lease
     * lapses for others.
     */
    private static final long RENEW_SECONDS = 3;

    private static final long LEASE_MILLIS = 10000;

    @Inject
    private ServiceService serviceService;

    @Inject
    private TaskService taskService;

    @Inject
    @DefaultMongoClient
    private MongoClient mongoClient;

    @Inject
    @ConfigProperty("mongo.db.name")
    private String database;

    @Inject
    @ConfigProperty("service.id")
    private String serviceId;

    private String jobId;

    /**
     * Stays null without HA, and stop uses that to skip releasing a lease.
     */
    private Task leaseTask;

    private boolean running;

    public abstract void startService();

    public abstract void stopService();

    protected synchronized void initService(String jobId) {
        this.jobId = jobId;
        if (!serviceService.isHa()) {
            startService();
            running = true;
            return;
        }
        // The first check runs at once, then every RENEW_SECONDS.
        leaseTask = taskService.scheduleAtFixedRate(this::checkLease, 0, RENEW_SECONDS, ScheduleTimeUnit.SECONDS);
    }

    private synchronized void checkLease() {
        try {
            boolean held = takeLease();
            if (held && !running) {
                running = true;
                startService();
            } else if (!held && running) {
                running = false;
                stopService();
            }
        } catch (Exception e) {
            logger.warn("error checking lease {}", jobId, e);
            running = false;
        }
    }

    // Takes the lease when free or expired, or renews its own.
    private boolean takeLease() {
        Date now = new Date();
        try {
            // Matches only if this instance owns the lease or it has expired. If the document
            // exists and neither holds, the upsert tries to insert a second document with the same
            // _id, and the duplicate-key error lands in the catch.
            getLocks().updateOne(
                    Filters.and(Filters.eq("_id", jobId),
                            Filters.or(Filters.eq("owner", serviceId), Filters.lt("expires", now))),
                    Updates.combine(Updates.set("owner", serviceId),
                            Updates.set("expires", new Date(now.getTime() + LEASE_MILLIS))),
                    new UpdateOptions().upsert(true));
            // Reached when the update matched or inserted, so the lease belongs to serviceId for
            // LEASE_MILLIS more.
            return true;
        } catch (MongoException e) {
            // another instance holds it
            return false;
        }
    }

    @Override
    public synchronized void stop() {
        // Cancelled first so no later check restarts the service; a check already running holds
        // the monitor, so stop waits for it.
        taskService.cancelTask(leaseTask);
        if (running) {
            running = false;
            stopService();
        }
        if (leaseTask != null) {
            // Removes the lease only while this instance is its owner, leaving another instance's
            // lease intact.
            getLocks().deleteOne(Filters.and(Filters.eq("_id", jobId), Filters.eq("owner", serviceId)));
        }
    }

    private MongoCollection<Document> getLocks() {
        return mongoClient.getDatabase(database).getCollection("lock");
    }

}
