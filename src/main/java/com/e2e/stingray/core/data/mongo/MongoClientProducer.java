/*
 * Produces one application-scoped MongoClient from the mongo.uri property, with a codec registry
 * that adds automatic POJO mapping to the driver defaults. It closes the client when the container
 * disposes of the bean.
 */
package com.e2e.stingray.core.data.mongo;

import static org.bson.codecs.configuration.CodecRegistries.fromProviders;
import static org.bson.codecs.configuration.CodecRegistries.fromRegistries;

import com.e2e.stingray.common.configuration.ConfigProperty;
import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Disposes;
import javax.enterprise.inject.Produces;
import javax.inject.Inject;

import org.bson.codecs.pojo.PojoCodecProvider;

@ApplicationScoped
public class MongoClientProducer {

    /**
     * Resolved by ConfigPropertyProducer, so a mongo.uri system property overrides the file.
     */
    @Inject
    @ConfigProperty("mongo.uri")
    private String uri;

    @Produces
    @DefaultMongoClient
    @ApplicationScoped
    public MongoClient createMongoClient() {
        // The default registry is listed first, so built-in types keep their codecs and the POJO
        // provider serves other classes, such as the Configuration subtypes that
        // ConfigurationService reads.
        MongoClientSettings settings = MongoClientSettings.builder()
                .applyConnectionString(new ConnectionString(uri))
                .codecRegistry(fromRegistries(MongoClientSettings.getDefaultCodecRegistry(),
                        fromProviders(PojoCodecProvider.builder().automatic(true).build())))
                .build();
        return MongoClients.create(settings);
    }

    /**
     * Disposer the container calls for the same qualified bean when the application scope ends.
     */
    public void close(@Disposes @DefaultMongoClient MongoClient mongoClient) {
        mongoClient.close();
    }

}
