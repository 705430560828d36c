/*
 * Holds the embedded body of an event log response: the ordered log items and the dictionary that
 * holds the entities those items point to.
 */
package com.allavo.server.model.eventlog;

import java.util.List;

/**
 * Item that represent all embedded elements of the log JSON response.
 *
 */

public class AMDEmbeddedLogRestEntity {

    List<AMDEventLogRestEntity> event_log;
    AMDDictionaryRestEntity dictionary;

    public AMDEmbeddedLogRestEntity(List<AMDEventLogRestEntity> event_log,
            AMDDictionaryRestEntity dictionary) {
        this.event_log = event_log;
        this.dictionary = dictionary;
    }

    @Override
    public String toString() {
        // A null event_log prints as "null" instead of a size; the dictionary prints through its
        // own toString.
        return String.format("[event_log size is=%d, \ndictionary=%s]",
                event_log == null ? null : event_log.size(), dictionary);
    }
}
