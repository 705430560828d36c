/*
 * Top-level event log response, made of paging counters and an embedded body with the log items
 * and their dictionary, which the handler reaches through getEventLogEntities and getDictionary.
 */
package com.allavo.server.model.eventlog;

import com.allavo.server.model.AMDEmbeddedContainedRestEntity;

import java.util.List;

/**
 * An item that is the top-level entity  of the log JSON response.
 */
public class AMDEventLogContainerRestEntity
        extends AMDEmbeddedContainedRestEntity<AMDEmbeddedLogRestEntity> {

    /**
     * Paging counters; in this class they are only read by toString.
     */
    int count;
    int total;
    int page_count;
    int page_size;
    int total_items;

    public AMDEventLogContainerRestEntity () {
    }

    public AMDDictionaryRestEntity getDictionary() {
        // Returns the embedded dictionary, or null when the response had none; the embedded body
        // itself must not be null.
        return getEmbedded().dictionary == null ? null : getEmbedded().dictionary;
    }

    public void setBaseEntities(AMDEmbeddedLogRestEntity entity) {
        setEmbedded(entity);
    }

    public List<AMDEventLogRestEntity> getEventLogEntities() {
        return getEmbedded().event_log;
    }

    @Override
    public String toString() {
        // Requires both the embedded body and the links to be non-null, because it calls toString
        // and size on them.
        return String.format("[count=%d, total=%d, page_count=%d, page_size=%d,"
                        + "total_items=%d, _embedded=%s, _links=%d]",
                count, total, page_count, page_size, total_items,
                getEmbedded().toString(), getLinks().size());
    }
}
