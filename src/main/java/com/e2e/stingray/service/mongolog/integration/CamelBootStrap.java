/*
 * Application-scoped bean marked @Initializer that declares no members, so all its behavior comes
 * from AbstractCamelBootStrap.
 */
package com.e2e.stingray.service.mongolog.integration;

import com.e2e.stingray.common.cdi.Initializer;
import com.e2e.stingray.core.integration.AbstractCamelBootStrap;

import javax.enterprise.context.ApplicationScoped;

@Initializer
@ApplicationScoped
public class CamelBootStrap extends AbstractCamelBootStrap {

}
