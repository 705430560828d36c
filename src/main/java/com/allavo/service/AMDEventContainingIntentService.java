/*
 * Abstract IntentService base for services that hold an event id. Callers put the id into the
 * start intent with setIntentEventId. onHandleIntent passes each intent to AMDEventTakeCarer,
 * built with this instance as the EventHolder. Subclasses that override onHandleIntent must call
 * super to keep that step.
 */
package com.allavo.service;

import android.content.Intent;

import com.allavo.interfaces.EventHolder;
import com.allavo.ui.AMDEventTakeCarer;

/**
 * A base intent service for tools which contains eventId
 * includes auto taking of the event code when service is called
 */
abstract public class AMDEventContainingIntentService extends AMDBaseIntentService implements EventHolder {

    private static final String EVENT_ID = "event_id";

    private String eventId;

    @SuppressWarnings("unused")
    public static void setIntentEventId(String eventId, Intent intent) {

        // A null id is rejected at once instead of being stored as an extra.
        if (eventId == null) {
            throw new IllegalArgumentException("eventId must have value!!!");
        }

        intent.putExtra(EVENT_ID, eventId);
    }

    public AMDEventContainingIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        new AMDEventTakeCarer(this).takeCareOnCreate(intent);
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
