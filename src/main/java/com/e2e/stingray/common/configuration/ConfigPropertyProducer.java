/*
 * Supplies String values for @ConfigProperty injection points. It loads stingray.properties from
 * the classpath once, after construction. For each injection point it reads the key from the
 * annotation, and a JVM system property with the same key overrides the file's value.
 */
package com.e2e.stingray.common.configuration;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Produces;
import javax.enterprise.inject.spi.InjectionPoint;

@ApplicationScoped
public class ConfigPropertyProducer {

    private final Properties properties = new Properties();

    @PostConstruct
    void load() {
        try (InputStream in = getClass().getResourceAsStream("/stingray.properties")) {
            properties.load(in);
        } catch (IOException e) {
            // Rethrown unchecked because a @PostConstruct method cannot declare IOException, so
            // bean creation fails instead.
            throw new UncheckedIOException(e);
        }
    }

    @Produces
    @ConfigProperty("")
    public String getProperty(InjectionPoint injectionPoint) {
        String key = injectionPoint.getAnnotated().getAnnotation(ConfigProperty.class).value();
        // Example: with -Dmongo.uri=x the result is x; without it, the file's value, or null when
        // neither has the key.
        return System.getProperty(key, properties.getProperty(key));
    }

}
