/*
 * Keeps the current event's details in memory as a process-wide singleton, and lets an activity
 * save that singleton into a Bundle and restore it after the process is recreated. setEvent copies
 * the fields of an AMDEventItem into the store, and resetEventGlobalParams clears them by copying
 * in a fresh item. Event permissions are held in a field and also saved through Manager as a
 * semicolon-joined string keyed by event id, so they can be read back after the field is lost. The
 * app version name is read from the package manager once and then cached.
 */
package com.allavo.mngrs;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.allavo.database.DBHolder;
import com.allavo.model.event.AMDEventItem;
import com.allavo.ui.live.AMDOnBackPressedListPositionSaver;

import java.io.Serializable;

public class GlobalDataStore implements Serializable {

	private static final long serialVersionUID = -8159790363980181974L;
	private static final String TAG = "GlobalDataStore";
    /**
     * This is static, so serializeSelf does not save it. resetEventGlobalParams sets it back to
     * -1.
     */
    public static long LAST_REQUEST_NANO = -1;
    public static long LAST_HASHTAG_REQUEST_NANO = -1;
    
    /**
     * Result codes of deserializeSelf: 0 when an instance already existed, 1 when one was restored
     * from the bundle, and 2 when the bundle held none.
     */
    public static final int GDS_0 = 0;
	public static final int GDS_1 = 1;
	public static final int GDS_2 = 2;
	public static final int GDS_3 = 3;    
    
    private String mLocalAppVersion = null;
    
    /**
     * Because this is static, it sits outside the serialized state. Only the instance's fields
     * travel in the Bundle.
     */
    private static GlobalDataStore mInstance; //singleton class
    
    //Event related
    private String mEventTitle=null;
    private long mEventDate =0;
    private long mEventEndDate =0;
    private String mEventDescription=null;
    private String mEventThemePhoto = null;
    private String mEventToken = null;
    private String mEventQrUrl = null;
    private String mEventLink = null;
    private String mAppUrl="https://play.google.com/store/apps/details?id=com.allavo";
    private String[] eventPermissions;
    
    private long mEventPollingDelay;
    
    private boolean mEventIsUpgraded=false;
    
    
    public static synchronized GlobalDataStore getInstance() {
    	  if (mInstance == null) 
    	  {
    		  mInstance = new GlobalDataStore();
    	  }
    	  return mInstance;
    	}

    /**
     * Does nothing when an instance already exists, so a restored copy never replaces live data. A
     * null argument when no instance exists produces a fresh, empty store.
     */
    public static void setInstance(GlobalDataStore instance)
    {
    	if(mInstance == null)
    	{
    		mInstance = instance;
    		if(mInstance == null)
    		{
    			mInstance = new GlobalDataStore();
    		}
    	}
    }
    
    public static boolean hasInstance() {
    	return mInstance != null;
	}
    
    public static void serializeSelf(Bundle outState)
    {
    	// Stored under the TAG key, which deserializeSelf reads back. getInstance creates an empty
    	// store if none exists yet.
    	outState.putSerializable(TAG, GlobalDataStore.getInstance());
    	
    }
    
    public static int deserializeSelf(Bundle savedInstanceState)
    {
    	int retVal = GDS_0;
    	
    	// Restores only when the singleton is missing. With a live instance, the bundle is ignored
    	// and GDS_0 is returned.
    	if(!GlobalDataStore.hasInstance())
    	{
    		GlobalDataStore gds = (GlobalDataStore)savedInstanceState.getSerializable(TAG);
    		if(gds != null)
    		{
    			retVal = GDS_1;
    			GlobalDataStore.setInstance(gds);
    		}
    		else
    		{
    			// No saved store was found, so the singleton stays unset until the next
    			// getInstance call creates an empty one.
    			retVal = GDS_2;
    		}
    		
    		//make sure DB exists
        	SQLiteDatabase helper = DBHolder.getInstance().getDatabase(TAG+" deserializeSelf");
        	if(helper == null || !helper.isOpen())
        		DBHolder.initDatabase();
    	}
    	
    	return retVal;
    	
    }
    
    public String getAppUrl()
    {
    	return mAppUrl;
    }
    


	public long getEventDate() {
    	return mEventDate;
    }
    
    public void setEventDate(long startDate) {
    	mEventDate = startDate;
    }

	public String getEventTitle() {
		return mEventTitle;
	}
	
	public void setEventTitle(String eventTitile) {
		mEventTitle = eventTitile;
	}
	
	/**
	 * Gets the event end date
	 */
	public long getEventEndDate() {
		return mEventEndDate;
	}

	/**
	 * Sets the event end date
	 */
	public void setEventEndDate(long endDate) {
		mEventEndDate = endDate;
	}

	
	/**
	 * Lazily loads the current version name from the package
	 */
	public String getLazyLocalAppVersion(Context ctx)
	{
		// On NameNotFoundException the field stays null, so the lookup is tried again on the next
		// call.
		if(mLocalAppVersion == null)
		{
			try {
				PackageManager pm=ctx.getPackageManager();
				PackageInfo pi=pm.getPackageInfo(ctx.getPackageName(), 0);
				mLocalAppVersion = pi.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return mLocalAppVersion;
	}
	
	
	public String getEventDescription() {
		return mEventDescription;
	}
	
	public void setEventDescription(String eventDescription) {
		mEventDescription = eventDescription;
	}
	
	public String getEventQrUrl() {
		return mEventQrUrl;
	}
	
	public void setEventQrUrl(String eventQrUrl) {
		mEventQrUrl = eventQrUrl;
	}

	public String getEventToken() {
		return mEventToken;
	}

	public void setEventToken(String eventToken) {
		this.mEventToken = eventToken;
	}

	public String getEventLink() {
		return mEventLink;
	}
	
	public void setEventLink(String eventLink) {
		this.mEventLink = eventLink;
	}
	
	public String getEventThemePhoto()
	{
		return mEventThemePhoto;
	}
	
	public void setEventThemePhoto(String eventThemePhoto)
	{
		mEventThemePhoto = eventThemePhoto;
	}
	
	/**
	 * Update the polling delay
	 */
	public void setEventPollingDelay(long delay)
	{
		mEventPollingDelay = delay;
	}
	

	public long getPollingDelay() {
		return mEventPollingDelay;
	}

	/**
	 * Resets the parameters for the event
	 * Use when closing an event
	 */
	public void resetEventGlobalParams() {
		
		AMDOnBackPressedListPositionSaver.clearPositions();
		
		//remove event data
		setEvent(new AMDEventItem());
		// This is needed because setEvent copies the theme photo only when it is non-null, so the
		// reset item alone would leave the old photo in place.
		setEventThemePhoto(null);

		LAST_REQUEST_NANO = -1;
	}
	


	public void setEvent(AMDEventItem eventObj) {
		
		setEventLink(eventObj.short_url);

        if (eventObj.getEventPhoto() != null) {
			setEventThemePhoto(eventObj.getEventPhoto());
		}

		setEventTitle(eventObj.title);
		setEventDescription(eventObj.description);
		setEventDate(eventObj.start_date_int);
		setEventEndDate(eventObj.end_date_int);
		
		setEventToken(eventObj.opt_in_token);
		setEventQrUrl(eventObj.qr_url);
		setEventPollingDelay(eventObj.polling_delay);
		setEventPermissions(eventObj.permissions, eventObj.id);
		
	}
	
	public String[] getEventPermissions(String eventId) {
		
		// The saved list is read only while the field is null. Once the field is set, the cached
		// array is returned whatever eventId is passed.
		if(eventPermissions == null)
		{
			// A stored value of "a;b;" splits into {"a", "b"}, because String.split drops the
			// trailing empty string.
			String tempVal = Manager.getInstance().getString("permissions_"+eventId, null);
			if(tempVal != null)
				eventPermissions = tempVal.split(";");
		}
		
		return eventPermissions;
	}

	public void setEventPermissions(String[] eventPermissions, String eventId) {
		this.eventPermissions = eventPermissions;
		// persist as a ';'-separated list keyed by event id
		if(eventId != null && eventPermissions != null)
		{
			// Each entry is followed by ';', so {"a","b"} is saved as "a;b;". With a null id or
			// array, the field is still set but nothing is saved.
			StringBuilder sb = new StringBuilder();
			for (String permission : eventPermissions) {
				sb.append(permission).append(";");
			}
			Manager.getInstance().putString("permissions_"+eventId, sb.toString());
		}
		

	}

	
	
	
}
