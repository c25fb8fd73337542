/*
 * Reads and writes service and observation data in the configured MongoDB database for the
 * instance named by service.id. It loads installed-service documents as InstalledService objects,
 * updates their status and stores device observations with a timestamp. It also reports whether HA
 * is enabled.
 */
package com.e2e.stingray.core.service.service;

import com.e2e.stingray.common.configuration.ConfigProperty;
import com.e2e.stingray.core.data.model.device.Device;
import com.e2e.stingray.core.data.model.service.InstalledService;
import com.e2e.stingray.core.data.model.service.ServiceStatus;
import com.e2e.stingray.core.data.mongo.DefaultMongoClient;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import org.bson.Document;

@ApplicationScoped
public class ServiceService {

    @Inject
    @DefaultMongoClient
    private MongoClient mongoClient;

    @Inject
    @ConfigProperty("mongo.db.name")
    private String database;

    @Inject
    @ConfigProperty("service.id")
    private String serviceId;

    /**
     * Kept as text; isHa treats only a case-insensitive "true" as enabled, so a missing property
     * means off.
     */
    @Inject
    @ConfigProperty("stingray.ha")
    private String ha;

    public InstalledService getInstalledService() {
        // Null when no document has this instance's id.
        return getCollection("installedService").find(Filters.eq("_id", serviceId)).map(this::toInstalledService).first();
    }

    public List<InstalledService> retrieveInstalledServices() {
        // Reads the whole collection into a new list, which is empty when there are no documents.
        return getCollection("installedService").find().map(this::toInstalledService).into(new ArrayList<>());
    }

    public void updateInstalledService(InstalledService service) {
        // Writes only the status field, leaving name and data untouched; if no document has that
        // id, nothing changes.
        getCollection("installedService").updateOne(Filters.eq("_id", service.getId()),
                Updates.set("status", service.getStatus()));
    }

    public boolean isHa() {
        return Boolean.parseBoolean(ha);
    }

    public void submitObservations(Device device) {
        // Each call inserts a new document holding the device id, the current time and the
        // device's data map as a sub-document.
        getCollection("observation").insertOne(new Document("deviceId", device.getId())
                .append("time", new Date())
                .append("data", new Document(device.getData())));
    }

    private MongoCollection<Document> getCollection(String name) {
        return mongoClient.getDatabase(database).getCollection(name);
    }

    private InstalledService toInstalledService(Document doc) {
        InstalledService service = new InstalledService(doc.getString("_id"));
        service.setName(doc.getString("name"));
        // Parsed by constant name; any value other than RUNNING or NOT_RUNNING throws
        // IllegalArgumentException.
        service.setStatus(doc.containsKey("status") ? ServiceStatus.valueOf(doc.getString("status")) : null);
        // Missing data defaults to an empty document, leaving the data map empty.
        doc.get("data", new Document()).forEach(service::setData);
        return service;
    }

}
