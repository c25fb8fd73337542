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

import org.apache.camel.CamelContext;
import org.bson.Document;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MongoLogServiceAppTest {

    @BeforeEach
    void startMongod() throws Exception {
        ServiceFixture.startMongod();
    }

    private String status() {
        return db.getCollection("installedService").find(Filters.eq("_id", "mongoLog")).first().getString("status");
    }

    private ServiceStatusMessage receive(MessageConsumer consumer) throws Exception {
        ObjectMessage message = (ObjectMessage) consumer.receive(5000);
        assertNotNull(message, "no service status message");
        return (ServiceStatusMessage) message.getObject();
    }

    @Test
    void startReportsRunningAndStopReportsNotRunning() throws Exception {
        setConfiguration("serviceMonitoring", new Document("interval", 1));
        MessageConsumer consumer = jms.createSession(false, Session.AUTO_ACKNOWLEDGE)
                .createConsumer(new org.apache.activemq.command.ActiveMQQueue("serviceStatus"));

        MongoLogServiceApp.startService(null);
        assertEquals("RUNNING", status());
        ServiceStatusMessage heartbeat = receive(consumer);
        assertEquals("mongoLog", heartbeat.getServiceId());
        assertEquals(ServiceStatus.RUNNING, heartbeat.getStatus());

        MongoLogServiceApp.stopService(null);
        assertEquals("NOT_RUNNING", status());
        ServiceStatusMessage last = receive(consumer);
        while (last.getStatus() == ServiceStatus.RUNNING) {
            last = receive(consumer);
        }
        assertEquals(ServiceStatus.NOT_RUNNING, last.getStatus());
        assertNull(consumer.receive(1500), "a heartbeat followed NOT_RUNNING");
    }

    @Test
    void startFailsWithoutInstalledServiceBeforeMonitoring() {
        db.getCollection("installedService").deleteOne(Filters.eq("_id", "mongoLog"));

        RuntimeException e = assertThrows(RuntimeException.class, () -> MongoLogServiceApp.startService(null));
        assertTrue(e.getMessage().contains("Could not find installed Mongo Log Service"), e.getMessage());
        assertNull(CDI.current().select(CamelContext.class).get().getRoute("mongoMonitoringService"));
        MongoLogServiceApp.stopService(null);
    }

}
