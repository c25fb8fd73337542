/*
 * Holds the static state the service tests share. Each startMongod call makes a new data
 * directory, stub mongod, client and in-JVM broker connection, and sets the URI, data path and
 * broker URL as system properties. Helpers then edit configuration, read observations, send JMS
 * messages and poll for conditions.
 */
package com.e2e.stingray.service;

import static org.junit.jupiter.api.Assertions.fail;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;

import de.bwaldvogel.mongo.MongoServer;
import mongod.MongodStub;

import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.jms.Connection;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.command.ActiveMQTopic;
import org.bson.Document;

/**
 * The MongoDB stand-in with the shipped settings and records, and a broker in this JVM, set as the
 * service's settings.
 */
final class ServiceFixture {

    static MongoServer mongod;

    static Path dataPath;

    static MongoClient client;

    static MongoDatabase db;

    static Connection jms;

    private ServiceFixture() {
    }

    static void startMongod() throws Exception {
        dataPath = Files.createTempDirectory("mongolog");
        // Port 0 binds a free port, so the URI must come from getConnectionString; the two JSON
        // arrays are imported into the stingray database.
        mongod = MongodStub.start(0, dataPath, "stingray", "installedService=stubs/installedService.json",
                "configuration=src/main/mongo/configuration.json");
        // serverSelectionTimeoutMS=2000 makes driver calls fail after 2 s once the server is gone,
        // as after shutdownNow.
        String uri = mongod.getConnectionString() + "/?serverSelectionTimeoutMS=2000";
        client = MongoClients.create(uri);
        db = client.getDatabase("stingray");
        String jmsUrl = "vm://test?broker.persistent=false&broker.useJmx=false";
        System.setProperty("mongo.uri", uri);
        System.setProperty("mongo.db.datapath", dataPath.toString());
        System.setProperty("jms.url", jmsUrl);
        ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(jmsUrl);
        // ActiveMQ refuses to deserialize ObjectMessage bodies from packages outside its allowed
        // list; this lets status messages and requests through.
        factory.setTrustAllPackages(true);
        jms = factory.createConnection();
        // Consumers receive nothing until the connection is started.
        jms.start();
    }

    static void setConfiguration(String id, Document values) {
        // No upsert: a $set on an id absent from configuration.json changes nothing.
        db.getCollection("configuration").updateOne(Filters.eq("_id", id), new Document("$set", values));
    }

    static List<Document> observations() {
        return db.getCollection("observation").find().into(new ArrayList<>());
    }

    static void send(String destination, Serializable body) throws Exception {
        Session session = jms.createSession(false, Session.AUTO_ACKNOWLEDGE);
        session.createProducer(destination.equals("db") ? new ActiveMQTopic("db") : new ActiveMQQueue(destination))
                .send(session.createObjectMessage(body));
        session.close();
    }

    static void await(String what, long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before the deadline, so one that is already true returns at
        // once; otherwise it polls every 100 ms.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(100);
        }
    }

}
