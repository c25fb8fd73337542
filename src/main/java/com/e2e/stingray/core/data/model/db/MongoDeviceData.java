/*
 * Non-instantiable holder of the data keys under which MongoDB server metrics are stored in a
 * device's data map.
 */
package com.e2e.stingray.core.data.model.db;

public final class MongoDeviceData {

    /**
     * Operation counter keys, one per kind of operation.
     */
    public static final String MONGO_QUERY_COUNT = "mongoQueryCount";
    public static final String MONGO_GETMORE_COUNT = "mongoGetmoreCount";
    public static final String MONGO_INSERT_COUNT = "mongoInsertCount";
    public static final String MONGO_UPDATE_COUNT = "mongoUpdateCount";
    public static final String MONGO_DELETE_COUNT = "mongoDeleteCount";
    public static final String MONGO_READ_TKTS_AVAILABLE = "mongoReadTktsAvailable";
    public static final String MONGO_WRITE_TKTS_AVAILABLE = "mongoWriteTktsAvailable";
    /**
     * Cache size keys, in total and for dirty bytes.
     */
    public static final String MONGO_BYTES_IN_CACHE = "mongoBytesInCache";
    public static final String MONGO_DIRTY_BYTES_IN_CACHE = "mongoDirtyBytesInCache";
    /**
     * Cursor keys, for open and for timed-out cursors.
     */
    public static final String MONGO_OPEN_CURSORS = "mongoOpenCursors";
    public static final String MONGO_TIMED_OUT_CURSORS = "mongoTimedOutCursors";
    public static final String MONGO_CONNECTIONS_USED_PCT = "mongoConnectionsUsedPct";
    public static final String MONGO_VIRTUAL_MEMORY = "mongoVirtualMemory";
    public static final String MONGO_RESIDENT_MEMORY = "mongoResidentMemory";
    public static final String MONGO_PAGE_FAULTS = "mongoPageFaults";
    public static final String MONGO_QUEUED_READERS = "mongoQueuedReaders";
    public static final String MONGO_QUEUED_WRITERS = "mongoQueuedWriters";
    /**
     * Oplog keys, for window, time, latency and percentage.
     */
    public static final String MONGO_OPLOG_WINDOW = "mongoOplogWindow";
    /**
     * Key for the member state, whose values belong with the MongoStatus codes.
     */
    public static final String MONGO_STATUS = "mongoStatus";
    public static final String MONGO_OPLOG_TIME = "mongoOplogTime";
    public static final String MONGO_OPLOG_LATENCY = "mongoOplogLatency";
    public static final String MONGO_OPLOG_PCT = "mongoOplogPct";

    /**
     * Private constructor: only the constants are used, never an instance.
     */
    private MongoDeviceData() {
    }

}
