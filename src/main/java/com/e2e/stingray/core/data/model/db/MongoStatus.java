/*
 * Replica-set member states, each bound to a numeric code; no constant has code 4.
 */
package com.e2e.stingray.core.data.model.db;

/**
 * Replica-set member states; toString() gives mongod's number.
 */
public enum MongoStatus {
    STARTUP(0), PRIMARY(1), SECONDARY(2), RECOVERING(3), STARTUP2(5), UNKNOWN(6), ARBITER(7), DOWN(8), ROLLBACK(9),
    REMOVED(10);

    private final int value;

    MongoStatus(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // Returns the code, so EnumUtils.getEnumWithValue(MongoStatus.class, "1") yields PRIMARY.
        return String.valueOf(value);
    }
}
