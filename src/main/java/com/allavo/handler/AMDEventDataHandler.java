package com.allavo.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.allavo.mngrs.AMDEventManager;
import com.allavo.mngrs.GlobalDataStore;
import com.allavo.mngrs.Manager;
import com.allavo.mngrs.ThemeMngr;
import com.allavo.simple.AMDInitializer;
import com.allavo.util.AMDLogger;

/**
 * A class that handles the event id.
 * It should be inserted in every activity or fragment that communicates with an event
 */
public class AMDEventDataHandler {

    /**
     * The event id key
     */
    public final static String EVENT_ID = "EventID";
    /**
     * Tag for the diagnostic log calls below.
     */
    private final static String TAG = AMDLogger.makeLogTag(AMDEventDataHandler.class);

    /**
     * Null until it is set, restored from a bundle, or filled by the fallback in getEventId. A
     * non-null value is never replaced except through setEventId.
     */
    private String eventId;

    /**
     * gets the event id
     *
     * @return - the event id, if it was set. If it was not set, uses AMDEventManager to extract the last event id
     */
    public String getEventId() {
        // Lazy fallback. Once the last event id is cached here, later calls never look it up
        // again.
        if (eventId == null) {
            eventId = AMDEventManager.getLastEventId();
        }
        return eventId;
    }

    /**
     * sets the event id
     *
     * @param eventId - the new id
     */
    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    /**
     * should be put in activity's onCreate method
     *
     * @param savedInstanceState         - the saved instance, from onCreate
     * @param isTakeCareOfEvent - whether to take care of the event id or not. When true, extracts the intent's event id extra and sets it to the field.
     */
    public void onCreate(Activity activity, Bundle savedInstanceState, boolean isTakeCareOfEvent) {
        // Only a null field is filled from the bundle, so an id set before onCreate wins over the
        // saved one.
        if (eventId == null && savedInstanceState != null) {
            eventId = savedInstanceState.getString(EVENT_ID);
        }
        // Runs before any later getEventId call, so initialization happens before the last-event
        // fallback is consulted.
        if (!GlobalDataStore.hasInstance()) {
            AMDInitializer.init();
        }
        // The field is checked directly so the last event id does not take the place of the intent
        // extra. The intent extra "event_id" is read only when the field is still null.
        if (isTakeCareOfEvent && eventId == null && activity.getIntent() != null) {
            setEventId(activity.getIntent().getStringExtra("event_id"));
        }
    }

    /**
     * should be put in activity/fragment's onSaveInstance method
     *
     * @param outState - the bundle to save the instance
     */
    public void onSaveInstance(Bundle outState) {
        // Saved under "EventID", not the intent key "event_id". The raw field is saved, so this
        // can be null if getEventId never ran.
        outState.putString(EVENT_ID, eventId);
        Manager.logPreException("bug_nullified_event_id", TAG, "onSaveInstance(Bundle outState)", "saving event id- " + eventId);
        GlobalDataStore.serializeSelf(outState);
        ThemeMngr.serializeSelf(outState);
    }

    /**
     * should be put in activity/fragment's onRestoreInstanceState method
     *
     * @param savedInstanceState - the saved instance
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Manager state is restored first, before the fallback below consults AMDEventManager.
        Manager.restoreInstanceState(savedInstanceState);
        Manager.logPreException("bug_nullified_event_id", TAG, "onRestoreInstanceState(Bundle savedInstanceState)", "checking if event id is null- " + eventId);
        if (eventId == null) {
            eventId = savedInstanceState.getString(EVENT_ID);
            Manager.logPreException("bug_nullified_event_id", TAG, "onRestoreInstanceState(Bundle savedInstanceState)", "event id was null- now it is-" + eventId);
        }
        // Last resort. Reaching here means neither the field nor the bundle held an id, so it is
        // also logged as an exception.
        if (eventId == null) {
            eventId = AMDEventManager.getLastEventId();
            Manager.logPreException("bug_nullified_event_id", TAG, "onRestoreInstanceState(Bundle savedInstanceState)", "event id was null again- now it is-" + eventId);
            Manager.logException("bug_nullified_event_id", "event id was null");
        }
    }

    /**
     * should be put in activity's startActivityForResult method
     *
     * @param intent - the intent to start an activity with
     */
    public void onStartActivityForResult(Intent intent) {
        // Uses the same "event_id" key that onCreate reads. This passes the raw field, which may
        // be null.
        intent.putExtra("event_id", eventId);
    }

    /**
     * should be put in fragment's startActivityForResult method
     *
     * @param intent - the intent to start an activity with
     */
    public void onStartActivityFromFragment(Intent intent) {
        intent.putExtra("event_id", eventId);
    }

    /**
     * should be put in activity's startService method
     *
     * @param intent - the intent to start a service with
     */
    public void onStartService(Intent intent) {
        intent.putExtra("event_id", eventId);
    }


}
