/*
 * Contract for adding and removing OnMetaDataUpdate listeners, which receive AMDEventItem updates.
 */
package com.allavo.interfaces;

public interface OnMetaDataUpdateContainer {
    void addOnMetaDataUpdateListener(OnMetaDataUpdate updateListener);

    void removeOnMetaDataUpdateListener(OnMetaDataUpdate updateListener);
}
