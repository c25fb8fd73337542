/*
 * Shares one stub mongod and one running service across three tests that run in the declared order
 * and see each other's observations. They check on-demand collection through the
 * mongoMonitoringService queue. They also check log-level changes driven by configuration events
 * on the db topic. Last, a mongoMonitoring configuration event must replace the collection
 * schedule until stop() halts both monitoring routes.
 */
package com.e2e.stingray.service;

import static com.e2e.stingray.core.data.model.db.MongoDeviceData.*;
import static com.e2e.stingray.service.ServiceFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.e2e.stingray.core.data.model.db.DbEvent;
import com.e2e.stingray.core.data.model.mongo.RunMongoCollectionRequest;
import com.e2e.stingray.service.mongolog.service.MongoLogServiceApp;
import com.e2e.stingray.service.mongomonitoring.service.MongoMonitoringService;

import javax.enterprise.inject.spi.CDI;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import org.apache.camel.CamelContext;
import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.slf4j.LoggerFactory;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MongoMonitoringServiceTest {

    @BeforeAll
    static void start() throws Exception {
        startMongod();
        MongoLogServiceApp.startService(null);
    }

    @AfterAll
    static void stop() {
        MongoLogServiceApp.stopService(null);
    }

    @Test
    @Order(1)
    void onDemandRunSubmitsServerStatsAsCounterIncreases() throws Exception {
        send("mongoMonitoringService", new RunMongoCollectionRequest());
        await("an observation", 5000, () -> observations().size() == 1);
        for (int i = 0; i < 3; i++) {
            db.getCollection("other").insertOne(new Document());
        }
        send("mongoMonitoringService", new RunMongoCollectionRequest());
        await("a second observation", 5000, () -> observations().size() == 2);

        assertEquals("mongo", observations().get(0).get("deviceId"));
        Document data = observations().get(0).get("data", Document.class);
        assertEquals(17, data.size(), data.toJson());
        // Seven of the 17 values must be null on the first run, when the counters have no earlier
        // reading.
        assertEquals(7, data.values().stream().filter(v -> v == null).count(), "counters on the first run");
        // An insert figure of 4 between runs: the three inserts above plus one more that the stub
        // counted in between.
        assertEquals(4L, observations().get(1).get("data", Document.class).get(MONGO_INSERT_COUNT));
    }

    @Test
    @Order(2)
    void configurationLogEventSetsLogLevelAndOtherCollectionsChangeNothing() throws Exception {
        Logger root = (Logger) LoggerFactory.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME);
        setConfiguration("log", new Document("level", "WARN"));
        // An event naming the installedService collection must leave the level alone, so after 1.5
        // s it is still INFO.
        send("db", new DbEvent("installedService", "log"));
        Thread.sleep(1500);
        assertEquals(Level.INFO, root.getLevel());
        send("db", new DbEvent("configuration", "log"));
        await("level WARN", 5000, () -> root.getLevel() == Level.WARN);
    }

    @Test
    @Order(3)
    void mongoMonitoringEventReplacesScheduleAndStopEndsIt() throws Exception {
        setConfiguration("mongoMonitoring", new Document("collectionInterval", 3).append("collectionTimeUnit", "SECONDS"));
        int before = observations().size();
        long sent = System.currentTimeMillis();
        send("db", new DbEvent("configuration", "mongoMonitoring"));
        // The replaced schedule waits about a minute before its first run and then repeats every 3
        // s, so 70 s leaves room for two runs.
        await("two scheduled runs", 70000, () -> observations().size() == before + 2);
        long first = observations().get(before).getDate("time").getTime();
        assertTrue(first - sent > 59000, "first run after " + (first - sent) + " ms");
        // The gap between the two runs must be 3000 ms, with 1000 ms tolerance either side.
        assertEquals(3000, observations().get(before + 1).getDate("time").getTime() - first, 1000);

        CDI.current().select(MongoMonitoringService.class).get().stop();
        CamelContext camel = CDI.current().select(CamelContext.class).get();
        assertTrue(camel.getRouteStatus("mongoMonitoringService").isStopped());
        assertTrue(camel.getRouteStatus("mongoMonitoringService:db").isStopped());
        // Waits longer than the 3 s interval, so a run that was still scheduled would add an
        // observation.
        Thread.sleep(4000);
        assertEquals(before + 2, observations().size());
    }

}
