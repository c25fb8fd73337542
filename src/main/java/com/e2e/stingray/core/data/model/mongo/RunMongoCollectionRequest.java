package com.e2e.stingray.core.data.model.mongo;

import com.e2e.stingray.core.integration.Message;

/**
 * Asks for a Mongo collection run at once.
 */
public class RunMongoCollectionRequest implements Message {

    private static final long serialVersionUID = 1L;

}
