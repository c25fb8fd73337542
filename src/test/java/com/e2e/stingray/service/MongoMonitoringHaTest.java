/*
 * Checks monitoring with stingray.ha set. The monitoring route starts only after another owner's
 * lease in the lock collection has expired, and it submits nothing while no replica set is
 * configured. Once one is, it submits three observations: the mongo device with its oplog window,
 * and service:mongo1 and service:mongo2 with member state, lag and percentage. Stopping the
 * service deletes the lease.
 */
package com.e2e.stingray.service;

import static com.e2e.stingray.core.data.model.db.MongoDeviceData.*;
import static com.e2e.stingray.service.ServiceFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.e2e.stingray.core.data.model.mongo.RunMongoCollectionRequest;
import com.e2e.stingray.service.mongolog.service.MongoLogServiceApp;
import com.mongodb.client.MongoDatabase;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.enterprise.inject.spi.CDI;

import org.apache.camel.CamelContext;
import org.bson.BsonTimestamp;
import org.bson.Document;
import org.junit.jupiter.api.Test;

class MongoMonitoringHaTest {

    @Test
    void leaseHolderSubmitsReplicaSetLagAndWindow() throws Exception {
        System.setProperty("stingray.ha", "true");
        startMongod();
        long now = System.currentTimeMillis();
        db.getCollection("installedService").insertOne(new Document("_id", "mongo2").append("name", "stingmongo")
                .append("data", new Document("ipAddress", "127.0.0.2")));
        // A lease held by another owner until 5 s from now; the route must be absent at first and
        // appear within 15 s.
        db.getCollection("lock").insertOne(new Document("_id", "mongoMonitoring").append("owner", "other")
                .append("expires", new Date(now + 5000)));
        MongoDatabase local = client.getDatabase("local");
        // The only oplog entry, 4 h 1 min old, from which the window of 4 asserted below is
        // expected.
        local.getCollection("oplog.rs").insertOne(new Document("ts", new BsonTimestamp((int) (now / 1000) - 4 * 3600 - 60, 1)));

        MongoLogServiceApp.startService(null);
        CamelContext camel = CDI.current().select(CamelContext.class).get();
        assertNull(camel.getRoute("mongoMonitoringService"), "started under another's lease");
        await("the lease taken over", 15000, () -> camel.getRoute("mongoMonitoringService") != null);
        send("mongoMonitoringService", new RunMongoCollectionRequest());
        Thread.sleep(2000);
        // With system.replset empty, the stub's replSetGetStatus fails with code 76, and not even
        // the mongo device observation is stored.
        assertEquals(0, observations().size(), "submitted without a replica set");

        local.getCollection("system.replset").insertOne(new Document("_id", "rs0").append("members", List.of(
                new Document("host", "127.0.0.1:27017"), new Document("host", "db3:27017").append("state", 2),
                new Document("host", "127.0.0.2:27017").append("state", 2).append("lastDurableWallTime", new Date(now - 6000000)))));
        send("mongoMonitoringService", new RunMongoCollectionRequest());
        await("three observations", 5000, () -> observations().size() == 3);
        Map<String, Document> data = observations().stream()
                .collect(Collectors.toMap(o -> o.getString("deviceId"), o -> o.get("data", Document.class)));
        assertEquals(4L, data.get("mongo").get(MONGO_OPLOG_WINDOW));
        assertEquals(List.of("PRIMARY", 0L, 100.0, "SECONDARY", 2L, 50L), Stream.of("service:mongo1", "service:mongo2")
                .flatMap(id -> Stream.of(MONGO_STATUS, MONGO_OPLOG_LATENCY, MONGO_OPLOG_PCT).map(data.get(id)::get))
                .collect(Collectors.toList()));

        MongoLogServiceApp.stopService(null);
        assertEquals(0, db.getCollection("lock").countDocuments(), "lease kept after stop");
    }

}
