package com.zalveren.tambola.utils;

public class SequenceIdGenerator {
    // The last sequence id issued.
    private static long uniqueSequenceId = 0;

    /**
     * To avoid instantiation.
     */
    private SequenceIdGenerator() {
    }

    /**
     * Generates a unique new ID. It increments a sequence number maintained and returns that value.
     *
     * @return {@code UniqueSequenceID} - a value that is unique for every call.
     */
    public synchronized static long generateNextId() {
        // Pre-increments under the class lock. The first id is 1 and concurrent callers never
        // receive the same id.
        return ++uniqueSequenceId;
    }

}
