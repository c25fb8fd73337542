/*
 * Runs the Mongo collection job under the HaService base. start calls initService with the job id.
 * startService schedules a fresh RunMongoCollection job from the stored configuration and then
 * starts the message routes, and stopService undoes both. The schedule is rebuilt whenever a db
 * event reports a change to the configuration document whose id is this job's id. A log
 * configuration event resets the log level, and a collection request runs a new job at once,
 * outside the schedule.
 */
package com.e2e.stingray.service.mongomonitoring.service;

import com.e2e.stingray.core.data.model.db.DbEvent;
import com.e2e.stingray.core.data.model.mongo.RunMongoCollectionRequest;
import com.e2e.stingray.core.data.model.schedule.Schedule;
import com.e2e.stingray.core.data.model.schedule.ScheduleBuilder;
import com.e2e.stingray.core.data.model.schedule.ScheduleTimeUnit;
import com.e2e.stingray.core.data.model.schedule.Trigger;
import com.e2e.stingray.core.data.model.schedule.TriggerBuilder;
import com.e2e.stingray.core.service.ServiceException;
import com.e2e.stingray.core.service.configuration.ConfigurationService;
import com.e2e.stingray.core.service.log.LogService;
import com.e2e.stingray.core.service.mongo.MongoMonitoringServiceRoute;
import com.e2e.stingray.core.service.scheduler.Scheduler;
import com.e2e.stingray.core.service.service.HaService;
import com.e2e.stingray.core.service.service.ServiceService;
import com.e2e.stingray.service.mongomonitoring.configuration.MongoMonitoringConfiguration;
import com.e2e.stingray.service.mongomonitoring.integration.MongoMonitoringServiceRoutes;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Instance;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApplicationScoped
public class MongoMonitoringServiceImpl extends HaService implements MongoMonitoringService {
	private static final Logger logger = LoggerFactory.getLogger(MongoMonitoringServiceImpl.class);

	private static final String JOB_ID = "mongoMonitoring";
	
	@Inject
	private ConfigurationService configurationService;
	
	@Inject
	private LogService logService;
	
	@Inject
	private ServiceService serviceService;
	
	@Inject
	private Instance<RunMongoCollection> runMongoCollectionInstance;
	
	@Inject
	private Scheduler scheduler;
	
	@Inject
	@MongoMonitoringServiceRoute
	private MongoMonitoringServiceRoutes mongoMonitoringServiceRoutes;
	
	@Override
	public void start() {
		try {
			// Any failure is logged and swallowed, so start itself never throws.
			initService(JOB_ID);
		} catch (Exception e) {
			logger.error("Could not start Mongo Monitoring Service", e);
		}
	}

	@Override
	public void startService() {
		try {
			logger.info("Mongo Monitoring Service started");
			// The job is scheduled before the routes start, and a failure in either step is
			// rethrown as a ServiceException.
			scheduleCollection();
			mongoMonitoringServiceRoutes.start();
		} catch (Exception e) {
			throw new ServiceException("Could not start Mongo Monitoring Service", e);
		}
	}
	
	private void scheduleCollection() {
		MongoMonitoringConfiguration config = configurationService.retrieveConfiguration(MongoMonitoringConfiguration.class);
		
		// RunMongoCollection has no scope annotation, so it is dependent-scoped and each call
		// yields a new job object with its own name, group and ha flag.
		RunMongoCollection runCollection = runMongoCollectionInstance.get();
		runCollection.setName(JOB_ID);
		runCollection.setGroup(JOB_ID);
		// The ha flag decides whether the job also gathers replica-set statistics, and execute
		// unboxes it, so it must be set before the job runs.
		runCollection.setHa(serviceService.isHa());
		
		long interval = config.getCollectionInterval();
		ScheduleTimeUnit unit = config.getCollectionTimeUnit();

		Trigger trigger = new TriggerBuilder()
			.interval(interval)
			.unit(unit)
			.startTime(LocalDateTime.now().plus(1, ChronoUnit.MINUTES))
			.build();
		
		Schedule s = new ScheduleBuilder(JOB_ID)
			.trigger(trigger)
			.serial(true)
			.build();
		
		// The name and group set above form the pair that unschedule is later called with.
		scheduler.schedule(runCollection, s);
	}

	/**
	 * The request's contents are not read. Any request runs one collection at once on a new job
	 * object, which needs no name or group because it is never scheduled.
	 */
	public void onRunMongoCollectionRequest(RunMongoCollectionRequest request) {
		RunMongoCollection runCollection = runMongoCollectionInstance.get();
		runCollection.setHa(serviceService.isHa());
		runCollection.execute();
	}
	
	public void onDbEvent(DbEvent event) {
		logger.debug(event.toString());
		try {	
			// Only the configuration collection matters here. An id of log reapplies the log
			// level, an id equal to the job id rebuilds the schedule, and every other id is
			// ignored.
			if (event.getCollection().equals("configuration")) {
				if (event.getId().equals("log")) {
					logService.setLogLevel();
				} else if (event.getId().equals(JOB_ID)) {
					onConfigurationUpdate();
				}
			}
			
		} catch (Throwable t) {
			// Catching Throwable keeps any failure, such as a null collection or id, from leaving
			// this handler.
			logger.warn("error handling db event", t);
		}
	}
	
	private void onConfigurationUpdate() {
		logger.debug("handle configuration update");
		// The existing job is removed before rescheduling so the old and new intervals do not both
		// run, and scheduleCollection reads the configuration afresh.
		scheduler.unschedule(JOB_ID, JOB_ID);
		scheduleCollection();
	}
	
	@Override
	public void stopService() {
		logger.info("Mongo Monitoring Service stopped");
		// Routes stop before the job is unscheduled, the reverse of the start order.
		mongoMonitoringServiceRoutes.stop();
		scheduler.unschedule(JOB_ID, JOB_ID);
	}
}
