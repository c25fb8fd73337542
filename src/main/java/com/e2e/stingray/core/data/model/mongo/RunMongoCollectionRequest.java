/*
 * Field-less serializable message whose type alone carries the request.
 */
package com.e2e.stingray.core.data.model.mongo;

import com.e2e.stingray.core.integration.Message;

public class RunMongoCollectionRequest implements Message {

    private static final long serialVersionUID = 1L;

}
