/*
 * Gathers MongoDB health metrics and submits them as observations. Each execute builds a device
 * with id mongo from serverStatus, passing cumulative counters through a shared static
 * RateCalculator keyed by their status path and the current time. When the ha flag is set, it also
 * measures the oplog window and reads replSetGetStatus. From that it builds one device per replica
 * member, derives each member's lag behind the primary in hours and as a share of the window, and
 * submits the members that map to an installed service. Members are matched to services by host
 * against a map loaded lazily per job object.
 */
package com.e2e.stingray.service.mongomonitoring.service;

import static com.e2e.stingray.core.data.model.db.MongoDeviceData.*;
import static com.e2e.stingray.core.data.model.service.CoreServiceData.IP_ADDRESS;

import com.e2e.stingray.common.configuration.ConfigProperty;
import com.e2e.stingray.common.util.EnumUtils;
import com.e2e.stingray.common.util.RateCalculator;
import com.e2e.stingray.core.data.model.db.MongoDeviceData;
import com.e2e.stingray.core.data.model.db.MongoStatus;
import com.e2e.stingray.core.data.model.device.Device;
import com.e2e.stingray.core.data.model.device.DeviceObject;
import com.e2e.stingray.core.data.model.job.Job;
import com.e2e.stingray.core.data.model.service.InstalledService;
import com.e2e.stingray.core.data.mongo.DefaultMongoClient;
import com.e2e.stingray.core.service.service.ServiceService;
import com.e2e.stingray.core.service.util.DbUtils;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoDatabase;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.inject.Inject;

import org.bson.BsonTimestamp;
import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RunMongoCollection extends Job {
	private static final Logger logger = LoggerFactory.getLogger(RunMongoCollection.class);
	
	private static final String MONGO_ID = "mongo";

	/**
	 * Static, so one calculator and whatever it keeps is shared by every job object, even though a
	 * new job object is created for each schedule or request.
	 */
	private static final RateCalculator rateCalculator = new RateCalculator();
	
	@Inject
	@ConfigProperty("mongo.db.name")
	private String database;
	
	@Inject
	@DefaultMongoClient
	private MongoClient mongoClient;
	
	@Inject
	private ServiceService serviceService;
	
	/**
	 * Installed stingmongo services keyed by IP address, loaded on first lookup and never
	 * refreshed for this object; two services with the same address make toMap throw.
	 */
	private Map<String, InstalledService> mongoServices;
	
	/**
	 * Boxed, and unboxed in execute: a run before setHa throws a NullPointerException there, which
	 * execute's catch logs.
	 */
	private Boolean ha;
	
	@Override
	public void execute() {
		try {
			logger.debug("BEGIN: run mongo collection");
			Device device = new Device(MONGO_ID);
			getServerStats(device);
			if (ha) {
				getHaStats(device);
			}
			// The mongo device is submitted last, after getHaStats has already submitted the
			// member devices.
			serviceService.submitObservations(device);
			logger.debug("END: run mongo collection");
		} catch (Exception e) {
			logger.error("Error running mongo collection", e);
		}
	}

	public void setHa(Boolean ha) {
		this.ha = ha;
	}
	
	private void getServerStats(Device device) {
		// One timestamp is used for every getDiff call in this run, so all differences from a run
		// carry the same time.
		long nowMillis = System.currentTimeMillis();
		
		Document doc = mongoClient.getDatabase(database).runCommand(new Document("serverStatus", 1));
		
		Document opcounters = doc.get("opcounters", Document.class);
		
		// Each key is the counter's path in the status document, so readings from successive runs
		// are matched by that key.
		device.setData(MONGO_QUERY_COUNT, rateCalculator.getDiff("opcounters.query", opcounters.getLong("query"), nowMillis));
		device.setData(MONGO_GETMORE_COUNT, rateCalculator.getDiff("opcounters.getmore", opcounters.getLong("getmore"), nowMillis));
		device.setData(MONGO_INSERT_COUNT, rateCalculator.getDiff("opcounters.insert", opcounters.getLong("insert"), nowMillis));
		device.setData(MONGO_UPDATE_COUNT, rateCalculator.getDiff("opcounters.update", opcounters.getLong("update"), nowMillis));
		device.setData(MONGO_DELETE_COUNT, rateCalculator.getDiff("opcounters.delete", opcounters.getLong("delete"), nowMillis));
		
		device.setData(MONGO_READ_TKTS_AVAILABLE, DbUtils.getProperty(doc, "wiredTiger.concurrentTransactions.read.available", Integer.class));
		device.setData(MONGO_WRITE_TKTS_AVAILABLE, DbUtils.getProperty(doc, "wiredTiger.concurrentTransactions.write.available", Integer.class));
		
		device.setData(MONGO_BYTES_IN_CACHE, DbUtils.getProperty(doc, "wiredTiger.cache.bytes currently in the cache", Integer.class));
		device.setData(MONGO_DIRTY_BYTES_IN_CACHE, DbUtils.getProperty(doc, "wiredTiger.cache.tracked dirty bytes in the cache", Integer.class));
		
		device.setData(MONGO_OPEN_CURSORS, DbUtils.getProperty(doc, "metrics.cursor.open.total", Long.class));
		device.setData(MONGO_TIMED_OUT_CURSORS, rateCalculator.getDiff("metrics.cursor.timedOut", DbUtils.getProperty(doc, "metrics.cursor.timedOut", Long.class), nowMillis));
		
		Integer currConnCnt = DbUtils.getProperty(doc, "connections.current", Integer.class);
		Integer availConnCnt = DbUtils.getProperty(doc, "connections.available", Integer.class);
		// Usage is current over current plus available: 30 current and 70 available give 30.0.
		// When none are available, no value is set.
		if (availConnCnt > 0) {
			device.setData(MONGO_CONNECTIONS_USED_PCT, (currConnCnt * 100.0) / (currConnCnt + availConnCnt));
		}
		
		device.setData(MONGO_VIRTUAL_MEMORY, DbUtils.getProperty(doc, "mem.virtual", Integer.class));
		device.setData(MONGO_RESIDENT_MEMORY, DbUtils.getProperty(doc, "mem.resident", Integer.class));
		device.setData(MONGO_PAGE_FAULTS, rateCalculator.getDiff("extra_info.page_faults", DbUtils.getProperty(doc, "extra_info.page_faults", Integer.class), nowMillis));
		
		device.setData(MONGO_QUEUED_READERS, DbUtils.getProperty(doc, "globalLock.currentQueue.readers", Integer.class));
		device.setData(MONGO_QUEUED_WRITERS, DbUtils.getProperty(doc, "globalLock.currentQueue.writers", Integer.class));
	}
	
	private void getHaStats(Device device) {
		// The window is read first because each member's lag percentage is measured against it.
		Long oplogWindow = getOplogWindow();
		device.setData(MONGO_OPLOG_WINDOW, oplogWindow);
		
		Document doc = mongoClient.getDatabase("admin").runCommand(new Document("replSetGetStatus", 1));
		
		List<Device> members = getMembers(doc);
		getMemberStats(oplogWindow, members);
		// Each replica member is submitted as its own device, with an id of "service:" plus the
		// installed service id. A member with no installed service has no device and is skipped.
		members.stream().filter(m -> m.getId() != null).forEach(serviceService::submitObservations);
	}
	
	private Long getOplogWindow() {
		MongoDatabase mongoDb = mongoClient.getDatabase("local");
		// The oldest and newest oplog entries are found by sorting on ts; an empty oplog makes the
		// window null.
		Document firstEntry = mongoDb.getCollection("oplog.rs").find().sort(new Document("ts", 1)).first();
		Document lastEntry = mongoDb.getCollection("oplog.rs").find().sort(new Document("ts", -1)).first();
		if (firstEntry == null || lastEntry == null) {
			return null;
		}
		long startTime = firstEntry.get("ts", BsonTimestamp.class).getTime();
		long endTime = lastEntry.get("ts", BsonTimestamp.class).getTime();
		// BsonTimestamp time is in seconds, so the span becomes whole hours rounded down: 9000
		// seconds gives 2.
		return (endTime - startTime) / 3600;
	}
	
	private List<Device> getMembers(Document doc) {
		List<Document> docs = doc.getList("members", Document.class);
		return docs.stream().
			map(this::getMember).
			collect(Collectors.toList());
	}
	
	private Device getMember(Document doc) {
		// The lookup key is the part before the first colon of a name such as host:27017.
		String ipAddress = doc.getString("name").split(":", 2)[0];
		InstalledService service = getMongoService(ipAddress);
		// A member without an installed service gets a null id; it still takes part in finding the
		// primary but is not submitted.
		Device member = new Device(service != null ? "service:" + service.getId() : null);
		// The numeric replica state is matched, as a string, against the MongoStatus values.
		MongoStatus status = EnumUtils.getEnumWithValue(MongoStatus.class, String.valueOf(doc.getInteger("state")));
		member.setData(MongoDeviceData.MONGO_STATUS, status);
		Long optime = getOptime(doc);
		if (optime == null) {
			return member;
		}
	
		member.setData(MONGO_OPLOG_TIME, optime);
		return member;
	}
	
	private Long getOptime(Document doc) {
		Date optime = doc.get("lastDurableWallTime", Date.class);
		// Converts milliseconds to seconds, the unit the latency arithmetic expects.
		return optime != null ? optime.getTime() / 1000L : null;
	}
	
	private void getMemberStats(Long oplogWindow, List<Device> members) {
		Device primary = members.stream().
			filter(m -> m.getDataAsEnum(MONGO_STATUS) == MongoStatus.PRIMARY).
			findFirst().
			orElse(null);
		// With no primary, no primary oplog time, or a null or zero window, no member gets a
		// latency or percentage.
		if (primary == null) {
			return;
		}
		
		Long primaryOplogTime = primary.getDataAsLong(MONGO_OPLOG_TIME);
		if (primaryOplogTime == null || oplogWindow == null || oplogWindow == 0) {
			return;
		}
		
		for (DeviceObject member: members) {
			MongoStatus status = member.getDataAsEnum(MONGO_STATUS);
			if (status == MongoStatus.PRIMARY) {
				member.setData(MONGO_OPLOG_LATENCY, 0L);
				member.setData(MONGO_OPLOG_PCT, 100D);
				continue;
			}
			
			Long oplogTime = member.getDataAsLong(MONGO_OPLOG_TIME);
			if (oplogTime == null) {
				continue;
			}
			
			long latency = primaryOplogTime - oplogTime;
			// A member ahead of the primary gets a lag of zero instead of a negative one.
			if (latency < 0) {
				latency = 0;
			}
			// Seconds become rounded hours: 5400 seconds is 1.5, which rounds to 2.
			latency = Math.round(latency / 3600.0);
			member.setData(MONGO_OPLOG_LATENCY, latency);
			
			// This is the share of the window not used up by the lag: a 2 hour lag with a 10 hour
			// window gives 80, and a lag longer than the window goes negative and is set to 0.
			long oplogPct = Math.round(100 * (1 - (latency * 1.0 / oplogWindow)));
			if (oplogPct < 0) {
				oplogPct = 0;
			}
			member.setData(MONGO_OPLOG_PCT, oplogPct);
		}
	}
	
	/**
	 * Synchronized, so concurrent callers on one job object load the map at most once.
	 */
	private synchronized InstalledService getMongoService(String ipAddress) {
		if (mongoServices == null) {
			loadMongoServices();
		}
		
		return mongoServices.get(ipAddress);
	}
	
	private void loadMongoServices() {
		// Keeps only services named stingmongo, keyed by their IP address data.
		mongoServices = StreamSupport.stream(serviceService.retrieveInstalledServices().spliterator(), false).
			filter(s -> s.getName().equals("stingmongo")).
			collect(Collectors.toMap(s -> s.getDataAsString(IP_ADDRESS), s -> s));
	}
}
