/*
 * Immutable serializable message carrying a collection name and a document id, both fixed at
 * construction.
 */
package com.e2e.stingray.core.data.model.db;

import com.e2e.stingray.core.integration.Message;

public class DbEvent implements Message {

    /**
     * A fixed version lets serialized instances stay readable on the receiving side while the
     * fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    private final String collection;

    private final String id;

    public DbEvent(String collection, String id) {
        this.collection = collection;
        this.id = id;
    }

    public String getCollection() {
        return collection;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "DbEvent [collection=" + collection + ", id=" + id + "]";
    }

}
