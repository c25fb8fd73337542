/*
 * Checks the status that is kept in installedService and sent on the serviceStatus queue.
 * startService marks mongoLog RUNNING and reports it. stopService marks it NOT_RUNNING, and after
 * any heartbeats already queued, it sends nothing more. Without its installedService record,
 * startService throws before the monitoring route exists.
 */
package com.e2e.stingray.service;

import static com.e2e.stingray.service.ServiceFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.e2e.stingray.core.data.model.service.ServiceStatus;
import com.e2e.stingray.core.data.model.service.ServiceStatusMessage;
import com.e2e.stingray.service.mongolog.service.MongoLogServiceApp;
import com.mongodb.client.model.Filters;

import javax.enterprise.inject.spi.CDI;
import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;
import javax.jms.Session;

import org.apache.activemq.command.ActiveMQQueue;
import org.apache.camel.CamelContext;
import org.bson.Document;
import org.junit.jupiter.api.Test;

class MongoLogServiceAppTest {

    private static String status() {
        return db.getCollection("installedService").find(Filters.eq("_id", "mongoLog")).first().getString("status");
    }

    /**
     * Waits up to 5 s for the next status message; on a timeout receive yields null, and calling
     * getObject on it throws a NullPointerException.
     */
    private static ServiceStatusMessage receive(MessageConsumer consumer) throws Exception {
        ServiceStatusMessage message = (ServiceStatusMessage) ((ObjectMessage) consumer.receive(5000)).getObject();
        assertEquals("mongoLog", message.getServiceId());
        return message;
    }

    @Test
    void startReportsRunningAndStopReportsNotRunning() throws Exception {
        startMongod();
        setConfiguration("serviceMonitoring", new Document("interval", 1));
        MessageConsumer consumer = jms.createSession(false, Session.AUTO_ACKNOWLEDGE).createConsumer(new ActiveMQQueue("serviceStatus"));
        MongoLogServiceApp.startService(null);
        assertEquals("RUNNING", status());
        assertEquals(ServiceStatus.RUNNING, receive(consumer).getStatus());

        MongoLogServiceApp.stopService(null);
        assertEquals("NOT_RUNNING", status());
        // Skips messages until the first status that is not RUNNING; after it, 1.5 s must pass
        // with no further message.
        while (receive(consumer).getStatus() == ServiceStatus.RUNNING) {
            // heartbeats sent before the stop
        }
        assertNull(consumer.receive(1500), "a message followed NOT_RUNNING");
    }

    @Test
    void startFailsWithoutInstalledServiceBeforeMonitoring() throws Exception {
        startMongod();
        // Removing the record that the imported installedService data provides makes the start
        // fail.
        db.getCollection("installedService").deleteOne(Filters.eq("_id", "mongoLog"));
        RuntimeException e = assertThrows(RuntimeException.class, () -> MongoLogServiceApp.startService(null));
        assertTrue(e.getMessage().contains("Could not find installed Mongo Log Service"), e.getMessage());
        assertNull(CDI.current().select(CamelContext.class).get().getRoute("mongoMonitoringService"));
        MongoLogServiceApp.stopService(null);
    }

}
