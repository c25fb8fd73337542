/*
 * CDI qualifier whose value names the configuration key that ConfigPropertyProducer resolves for
 * an injected String.
 */
package com.e2e.stingray.common.configuration;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.enterprise.util.Nonbinding;
import javax.inject.Qualifier;

@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface ConfigProperty {

    /**
     * Nonbinding, so the single producer qualified with an empty value matches every key.
     */
    @Nonbinding
    String value();

}
