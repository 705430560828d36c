/*
 * Stores the current event's id, end time and update time, plus an opt-in flag and an
 * updates-allowed flag, in the app's default SharedPreferences through static getters and setters.
 * Every method fetches the preferences afresh through AMDApplication.mApplicationContext, so that
 * context must be set before any call. Writes use apply(), which updates the in-memory preferences
 * at once and saves to disk in the background. A singleton accessor exists, but all the data
 * methods are static and keep no state in the object.
 */
package com.allavo.mngrs;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.allavo.AMDApplication;
import com.allavo.util.AMDLogger;

public class AMDEventManager {



	private static final String TAG = AMDLogger.makeLogTag(AMDEventManager.class);
	
	public static final String LAST_EVENT_ID = "lastEventId";
	public static final String LAST_EVENT_END_TIME = "lastEventEndTime";
	public static final String LAST_EVENT_THEME = "lastEventTheme";
	public static final String LAST_EVENT_UPDATE_TIME = "lastEventTime";
	public static final String IS_OPTED_IN_TEMP = "is_opted_in_temp";
	public static final String IS_UPDATES_ALLOWED = "is_updates_allowed";
	public static final String LATEST_PENDING = "latest_pending";
	
	/**
	 * This is created lazily by getInstance. None of the static accessors go through it.
	 */
	private static AMDEventManager mInstance = null;
	
	
	
	private AMDEventManager()
	{
	}
	
	
	public static synchronized AMDEventManager getInstance()
	{
		if(mInstance == null)
			mInstance = new AMDEventManager();
		return mInstance;
	}
	
	
	public static String getLastEventId()
	{
		// Returns null when no id has been saved, or after clearEventDetails has stored null.
		return getSharedPreferences().getString(LAST_EVENT_ID, null);
	}
	
	public static boolean setLastEventId(String eventId, boolean isNullAllowed)
	{
		AMDLogger.LogDebug(Log.DEBUG, TAG, "Set last event id: " + eventId);
		SharedPreferences sp = getSharedPreferences();
		sp.edit().putString(LAST_EVENT_ID, eventId).apply();
		// Callers that clear the id must pass isNullAllowed as true. With false, a null id ends in
		// IllegalArgumentException.
		if (!isNullAllowed && eventId == null)
        {
            throw new IllegalArgumentException("cannot save event id as null");
        }

		return true;
	}
	
	public static long getLastEventEndTime()
	{
		// Defaults to -1 when the value was never set, while clearEventDetails writes 0. So -1
		// means never saved and 0 means cleared.
		return getSharedPreferences().getLong(LAST_EVENT_END_TIME, -1);
	}
	
	public static boolean setLastEventEndTime(long eventEndTime)
	{
		AMDLogger.LogDebug(Log.DEBUG, TAG, "Set last event end time: " + eventEndTime);
		SharedPreferences sp = getSharedPreferences(); 	
		sp.edit().putLong(LAST_EVENT_END_TIME, eventEndTime).apply();

		return true;
	}
	
	/**
	 * Gets the last event update time, that is last time something changed in the event
	 */
	public static long getLastEventUpdateTime()
	{
		return getSharedPreferences().getLong(LAST_EVENT_UPDATE_TIME, -1);
	}
	
	/**
	 * Sets the last event update time, that is last time something changed in the event
	 */
	public static boolean setLastEventUpdateTime(long eventUpdateTime)
	{
		AMDLogger.LogDebug(Log.DEBUG, TAG, "Set last event update time: " + eventUpdateTime);
		SharedPreferences sp = getSharedPreferences(); 	
		sp.edit().putLong(LAST_EVENT_UPDATE_TIME, eventUpdateTime).apply();

		return true;
	}

	public static boolean isOptedIn(){
		// Defaults to false when the flag was never written. isUpdatesAllowed below follows the
		// same rule.
		return getSharedPreferences().getBoolean(IS_OPTED_IN_TEMP, false);
	}
	
	public static void setOptedIn(boolean newVal){
		SharedPreferences sp = getSharedPreferences();
		sp.edit().putBoolean(IS_OPTED_IN_TEMP, newVal).apply();
	}
	
	public static void setIsUpdatesAllowed(boolean newVal){
        SharedPreferences sp = getSharedPreferences();
        sp.edit().putBoolean(IS_UPDATES_ALLOWED, newVal).apply();
    }

    public static boolean isUpdatesAllowed(){
        return getSharedPreferences().getBoolean(IS_UPDATES_ALLOWED, false);
    }
		
		private static SharedPreferences getSharedPreferences() {
        // Resolved on every call from the application context, which every accessor in the class
        // depends on.
        return PreferenceManager.getDefaultSharedPreferences(AMDApplication.mApplicationContext);
    }


    /**
     * Clears the id and resets both times to 0, leaving the opt-in and updates-allowed flags
     * unchanged. The null id is passed with isNullAllowed set to true so that this call does not
     * throw.
     */
    public static void clearEventDetails() {
        setLastEventEndTime(0);
        setLastEventId(null, true);
        setLastEventUpdateTime(0);
    }
}
