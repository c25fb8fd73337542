/*
 * Loads a settings document from the configuration collection of the configured database and maps
 * it, through the POJO codec, to the requested Configuration subclass.
 */
package com.e2e.stingray.core.service.configuration;

import com.e2e.stingray.common.configuration.ConfigProperty;
import com.e2e.stingray.core.data.model.configuration.Configuration;
import com.e2e.stingray.core.data.mongo.DefaultMongoClient;
import com.e2e.stingray.core.service.ServiceException;
import com.mongodb.client.MongoClient;
import com.mongodb.client.model.Filters;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

@ApplicationScoped
public class ConfigurationService {

    @Inject
    @DefaultMongoClient
    private MongoClient mongoClient;

    @Inject
    @ConfigProperty("mongo.db.name")
    private String database;

    public <T extends Configuration> T retrieveConfiguration(Class<T> type) {
        String name;
        try {
            // A throwaway instance supplies the _id, so each subclass needs an accessible
            // no-argument constructor; e.g. LogConfiguration gives "log".
            name = type.getDeclaredConstructor().newInstance().getName();
        } catch (ReflectiveOperationException e) {
            throw new ServiceException("Could not create configuration " + type.getName(), e);
        }
        // Returns null when no document has that _id.
        return mongoClient.getDatabase(database).getCollection("configuration", type)
                .find(Filters.eq("_id", name)).first();
    }

}
