/*
 * A base for started services that keep an event id taken from their start intents; binding is
 * refused.
 */
package com.allavo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.allavo.interfaces.EventHolder;
import com.allavo.ui.AMDEventTakeCarer;

/**
 * A started service that takes its event id from the "event_id" extra of each start intent.
 */
public abstract class AMDEventContainingService extends Service implements EventHolder {

    /**
     * Null until a start intent or setEventId sets it; each later start may replace it.
     */
    private String eventId;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sets the event id from the start intent before returning the default start mode.
        new AMDEventTakeCarer(this).takeCareOnCreate(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public String getEventId() {
        return eventId;
    }

    @Override
    public void setEventId(String eventId) {
        this.eventId = eventId;
    }
}
