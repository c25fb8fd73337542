package com.e2e.stingray.core.integration;

import com.e2e.stingray.common.configuration.ConfigProperty;

import java.util.List;

import javax.inject.Inject;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.camel.builder.RouteBuilder;
import org.apache.camel.component.sjms.SjmsComponent;

/**
 * Adds the sjms component on the platform's broker and the service status route.
 */
public abstract class AbstractCamelBootStrap extends RouteBuilder {

    @Inject
    @ConfigProperty("jms.url")
    private String jmsUrl;

    @Override
    public void configure() {
        ActiveMQConnectionFactory connectionFactory = new ActiveMQConnectionFactory(jmsUrl);
        // ObjectMessages of other packages are dropped on receipt.
        connectionFactory.setTrustedPackages(List.of("com.e2e.stingray"));
        SjmsComponent sjms = new SjmsComponent();
        sjms.setConnectionFactory(connectionFactory);
        getContext().addComponent("sjms", sjms);

        from("direct:serviceStatus").to("sjms:serviceStatus");
    }

}
