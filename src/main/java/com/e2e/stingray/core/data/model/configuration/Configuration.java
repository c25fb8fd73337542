package com.e2e.stingray.core.data.model.configuration;

/**
 * A settings document of the configuration collection, whose _id is getName().
 */
public abstract class Configuration {

    public abstract String getName();

}
