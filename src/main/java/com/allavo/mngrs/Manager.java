package com.allavo.mngrs;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.allavo.AMDApplication;
import com.allavo.R;
import com.allavo.authenticate.User;
import com.allavo.enums.AnimationTypeEnum;
import com.allavo.model.general.AMDGeneralItem;
import com.allavo.oauthmodule.securepreferences.SecuredPreferencesManager;
import com.allavo.util.AMDLogger;
import com.allavo.util.AccountUtils;
import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class Manager {
    private static final String TAG = AMDLogger.makeLogTag(Manager.class);

    /**
     * Preference key prefix for per-item like flags; the item id is appended, e.g.
     * "item_liked_42".
     */
    public static final String ITEM_LIKED="item_liked_";//+id
	 
	public final static int UNDEFINED=-1;

	private static DisplayImageOptions options;
	public static final int SEGMENT_SIZE=5;

	private static Manager instance;

    /**
     * Creates the single instance lazily; synchronized so concurrent first calls cannot create
     * two.
     */
    public static synchronized Manager getInstance() {
		if (instance == null) {
			instance = new Manager();
		}

		return instance;
	}

    private Manager() {
	}
    
	// Initialization the files and create a local file structure
	public static void createDirectories(){
		String folder_main = "AllaVo/";
		String folder_cache = "AllaVo/.cache/";
		String folder_temp = "AllaVo/.temp/";
		String[] folders= {folder_main, folder_cache, folder_temp};
		
		// Trying to Complete all the directories creation
		for (String folder : folders){
			// All three folders live under the external storage root. Creating ".cache" or ".temp"
			// with mkdirs also creates the parent.
			File folderPath = new File(Environment.getExternalStorageDirectory(), folder);
			
			if (!folderPath.exists()){
				folderPath.mkdirs();
			}
		}
		
		// check is all folders were created
		boolean folderNotFound = false;
		// Checks each folder again after the loop, so a folder that mkdirs failed to create is
		// logged by name.
		for (String folder : folders){
			File folderPath = new File(Environment.getExternalStorageDirectory(), folder);
			
			if (!folderPath.exists()){
				AMDLogger.LogDebug(Log.DEBUG, TAG, "create directories " + folder + " not found");
				folderNotFound = true;
			}
		}
		
		if (!folderNotFound){
			AMDLogger.LogDebug(Log.DEBUG, TAG, "initialize create directories success");
		}
	}
	
	public static Integer getMetadata(String key, Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                // Bundle.getInt returns 0, not null, when the key is absent; null comes back only
                // when there is no metadata bundle or the package lookup fails.
                return ai.metaData.getInt(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // if we can't find it in the manifest, just leave and return null
        }
        return null;
	}

    /**
     * Return formatted date string
     */
	public static String getEventDateString() {
		return getEventDateString(GlobalDataStore.getInstance().getEventDate());
	}

	public static String getEventDateString(long eventDate) {
		// e.g. Aug 3, 2013 12:30 PM

		GregorianCalendar eventDateCal = new GregorianCalendar();
		// Uses the device's default time zone and locale, e.g. "Aug 3, 2013 12:30 PM".
		eventDateCal.setTime(new Date(eventDate));

        String retVal = String.format(
                "%1$s %2$s, %3$s %4$s",
                new SimpleDateFormat("MMM").format(eventDateCal.getTime()),   // month abbr.
                eventDateCal.get(Calendar.DATE),                    			// date
                eventDateCal.get(Calendar.YEAR),                     			// year
                new SimpleDateFormat("h:mm aa").format(eventDateCal.getTime())); // 2:00 pm

		return retVal;
	}

    /**
     * Hide keyboard
     */
	public static void hideKeyboard(EditText inputField) {
		InputMethodManager imm = (InputMethodManager) AMDApplication.mApplicationContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
	}
	
	/**
	 * Method to get Month/Day/Year from Timestamp
	 **/
	public static String convertTimestampToDate(Long timestampString){
	    // Create a DateFormatter object for displaying date in specified format.
		Date date = new Date(timestampString * 1000);
	    SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");

		return formatter.format(date);
	}

    /**
     * Gets the current timestamp in seconds, shifted by the local timezone offset
     */
	public static String getCurrentTimestamp(){

			AMDLogger.LogDebug(Log.DEBUG, TAG, "getCurrentTimestamp");	
			long timeStamp = System.currentTimeMillis()/1000;

			long now = System.currentTimeMillis();
			TimeZone local_tz = TimeZone.getDefault();
			long tz_offset_gmt = local_tz.getOffset(now) / 1000;

			// The offset is added in seconds, e.g. UTC+2 adds 7200 to the second count.
			timeStamp = timeStamp + tz_offset_gmt;

			return String.valueOf(timeStamp);
	}
	
	public static void setPendingTransition(Activity currentActivity){
		currentActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	public static ObjectAnimator getAnimator(View v, AnimationTypeEnum type,float start, float end){
		return ObjectAnimator.ofFloat(v, type.getType(),new float[] { start, end });

	}

	public static void rotateOverlay(final ImageView imageView, int angle) {
		//API 11 and above
		if (Build.VERSION.SDK_INT > 10) {
			imageView.setRotation(-angle);
		} else {//transformation animation
			
			// Older API levels rotate about the view centre with a zero-length animation.
			// fillAfter keeps the rotated frame, and the view stays hidden until the animation
			// ends so the unrotated frame is never shown.
			Animation mRotateAnim=new RotateAnimation(0, - angle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			imageView.setVisibility(View.INVISIBLE);
			imageView.clearAnimation();
			mRotateAnim.setFillAfter(true);
			mRotateAnim.setRepeatCount(0);
			mRotateAnim.setDuration(0);
			mRotateAnim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					imageView.setVisibility(View.VISIBLE);
				}
				});
			imageView.startAnimation(mRotateAnim);
		}
	}

	/**
	 * Formats as minutes and seconds with no hour part, e.g. 125000 ms gives "02:05" and 6000000
	 * ms gives "100:00".
	 */
	public static String getElapsed(long milisec){
		long seconds = milisec / 1000;
		
		int minute = (int) seconds / 60;
		String ss = String.valueOf(minute);
		if (ss.length() == 1){
			ss = "0" + ss;
		}
		
		int second = (int) seconds % 60;
		String ms = String.valueOf(second);
		if (ms.length() == 1){
			ms = "0" + ms;
		}

		String setPlayTime = ss + ":" + ms;
		
		return setPlayTime;
	}

	/**
	 * Get the category for the current video duration. The category is the range includes
	 * the total duration (SEGMENT_SIZE seconds window)
	 * @param milis
	 * @return range string
	 */
	public static String getCategory(long milis){
		// Integer division floors to the window start, e.g. 12345 ms is 12 s, which gives "10-15";
		// 15000 ms falls in "15-20".
		int second=(int)((milis/1000)/SEGMENT_SIZE)*SEGMENT_SIZE;
		String retVal = second + "-"+(second+SEGMENT_SIZE);
		return retVal;
	}
	
	/**
	 * Check if email is valid
	 */
	 public static boolean isValidEmail(CharSequence target) {
	     if (target == null)
	         return false;

	     return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	 }

	 /**
	  *  Sets the crash report implementation.
	  */
	 public static void setCrashReportImpl(final String eventId) {
	        User currentUser = AccountUtils.getUser();
	        
	        // Event keys are always set; user fields are added only when a user is logged in.
	        Crashlytics.setString("event_id",eventId);
	        Crashlytics.setLong("event_start", GlobalDataStore.getInstance().getEventDate());
	        Crashlytics.setLong("event_end", GlobalDataStore.getInstance().getEventEndDate());
	        
	        if (currentUser != null) {
	            Crashlytics.setUserIdentifier(currentUser.getUid());
	            Crashlytics.setUserName(currentUser.getFullname());
	            Crashlytics.setUserEmail(currentUser.getEmail());
	        }
	 }
	 
	 /**
	  * Perform collapse animation, and if listener is not null - add it
	  */
	 public static void collapse(View v, Animator.AnimatorListener listener) {
			// Only alpha changes, so the view keeps its layout space and visibility after the
			// fade.
			ObjectAnimator outAnim = ObjectAnimator.ofFloat(v, "alpha", 1f, 0f).setDuration(800L);
			
			if (listener != null){
				outAnim.addListener(listener);	
			}
			
			outAnim.start();
	 }
	 
	 public static DisplayImageOptions.Builder getDisplayOptions() {
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

			// The shared options are built once. Each call returns a fresh builder copied from
			// them, so callers can adjust their copy without changing the shared set.
			if (options == null) {
				builder
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageOnLoading(new ColorDrawable(0x77000000))
				.considerExifParams(false)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300, true, true, false))
				.resetViewBeforeLoading(true);
				options = builder.build();
			}

			builder.cloneFrom(options);
			return builder;
		}
	 
	 public String getString(String prefName,String defaultValue){
		 SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(AMDApplication.mApplicationContext);
		 String retVal=prefs.getString(prefName, defaultValue);
		 return retVal;
	 }
	 
	 public boolean getBoolean(String prefName,boolean defaultValue){
		 SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(AMDApplication.mApplicationContext);
		 boolean retVal=prefs.getBoolean(prefName, defaultValue);
		 return retVal;
	 }
	 
	 public int getInt(String prefName,int defaultValue){
		 SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(AMDApplication.mApplicationContext);
		 int retVal=prefs.getInt(prefName, defaultValue);
		 return retVal;
	 }
	public long getLong(String prefName,long defaultValue){
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(AMDApplication.mApplicationContext);
		long retVal=prefs.getLong(prefName, defaultValue);
		return retVal;
	}
	 
	 /**
	  * The put methods use commit, which writes synchronously before returning. Avoid calling them
	  * on the UI thread in hot paths.
	  */
	 public void putString(String prefName,String value){
		 SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(AMDApplication.mApplicationContext);
		 SharedPreferences.Editor edit = prefs.edit();
		 edit.putString(prefName, value);
		 edit.commit();
	 }
	 
	 public void putBoolean(String prefName,boolean value){
		 SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(AMDApplication.mApplicationContext);
		 SharedPreferences.Editor edit = prefs.edit();
		 edit.putBoolean(prefName, value);
		 edit.commit();
	 }
	 
	 public void putInteger(String prefName,int value){
		 SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(AMDApplication.mApplicationContext);
		 SharedPreferences.Editor edit = prefs.edit();
		 edit.putInt(prefName, value);
		 edit.commit();
	 }
	public void applyInteger(String prefName,int value){
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(AMDApplication.mApplicationContext);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(prefName, value);
		// apply writes asynchronously and does not report whether it succeeded; a read right after
		// sees the new value in memory.
		edit.apply();

	}
	 public void putLong(String prefName,long value){
		 SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(AMDApplication.mApplicationContext);
		 SharedPreferences.Editor edit = prefs.edit();
		 edit.putLong(prefName, value);
		 edit.commit();
	 }
	 
	 public void removeKeys(List<String> keys){
		 SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(AMDApplication.mApplicationContext);
		 SharedPreferences.Editor edit = prefs.edit();
		 
		 // All removals go into one editor and one commit; an empty list still commits with no
		 // changes.
		 for (String key:keys){
			 edit.remove(key);
		 }
		
		 edit.commit();
	 }
	
	 public void likeItem(String item_id_str,boolean liked){
		 putBoolean(ITEM_LIKED+item_id_str, liked);
	 }
	 
	 public boolean isItemLiked(String item_id_str){
		 return getBoolean(ITEM_LIKED+item_id_str, false);
	 }

	/**
	 * Test if the user has internet connection (either WIFI or Cellular).
	 */
	public static boolean haveNetworkConnection() {
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;

		ConnectivityManager mCM=(ConnectivityManager) AMDApplication.mApplicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = mCM.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			// Only WIFI and MOBILE network types count; any other connected type returns false.
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					haveConnectedWifi = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					haveConnectedMobile = true;
		}
		return haveConnectedWifi || haveConnectedMobile;
	}

	/** Return true if the user is allowed to moderate the album */
	public static boolean isAllowModerate(String[] premissions) {
		return isStringArrayContainValue(premissions, "moderate");
	}

	/** Return true if the user is allowed to edit and the current theme is a known one */
	public static boolean isAllowEdit(String[] premissions) {
		String themeDesign = ThemeMngr.getInstance().getTheme();

		boolean retVal = isStringArrayContainValue(premissions, "edit");
		// Editing needs both the "edit" permission and a current theme listed in ThemeMngr.THEMES.
		return retVal	&& isStringArrayContainValue(ThemeMngr.THEMES,themeDesign);
	}
	
	/** Return true if the string value is part of the string array */
	private static boolean isStringArrayContainValue(String[] array, String value) {
		boolean retVal = false;
		// The array must not be null and must contain no null elements; a null value simply
		// returns false.
		for (String arrValue : array) {
			if (arrValue.equals(value)) {
				retVal = true;
				break;
			}
		}

		return retVal;
	}

	/**
	 * Restore activity data from saved instance state or from global data
	 * store. Returns 3 if neither of them is available.
	 */
	public static int restoreInstanceState(Bundle savedInstanceState) {
		// If global data store is not initialized, and savedInstanceState is
		// null, then parameters are incorrect.
		if (!GlobalDataStore.hasInstance() && (savedInstanceState == null)) {
			// Reached only when there is nothing to restore from; otherwise the result of
			// GlobalDataStore.deserializeSelf is returned.
			return 3;
		}

		int retVal; 
		retVal= GlobalDataStore.deserializeSelf(savedInstanceState);;
		// initialize the font manager
		FontMngr.getInstance();
        AMDLogger.LogDebug(Log.DEBUG, TAG, "savedInstanceState is "+ savedInstanceState);

        if (savedInstanceState != null) {
            // The theme is restored only from a saved bundle; without one, ThemeMngr keeps its
            // current state.
            ThemeMngr.deserializeSelf(savedInstanceState);
        }

		if (SecuredPreferencesManager.getInstance() == null) {
		}

			return retVal;

	}

	public static String getShareString(boolean isMine, String file_url){
		String eventName = GlobalDataStore.getInstance().getEventTitle();
		String shareString;
		
		if(isMine){
			shareString=AMDApplication.mApplicationContext.getString(R.string.amd_share_my_pic, eventName, file_url);
		}else {
		 	shareString=AMDApplication.mApplicationContext.getString(R.string.amd_share_this_pic, eventName, file_url);
		}
		return shareString;
	}
	
	
	public static void tryShareItem(boolean isMine, String file_url, Context context) {
		String shareString = getShareString(isMine, file_url);
		
		share(shareString, context);
	}
	
	/** Share given message as plain text */
	public static void share(String message, Context context) {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
		// A chooser is shown every time, even if the user has a default app for text/plain sends.
		context.startActivity(Intent.createChooser(sharingIntent, AMDApplication.mApplicationContext.getString(R.string.amd_share_via)));
	}
	
	/**
	 * Get the link to the photo depending on the availability
	 * 
	 * @param item
	 *            to get the URL
	 */
	public static String getPhotoUrl(AMDGeneralItem item) {
		String retVal = null;

     // The feed URL is preferred over the original URL; the result is null when both are null.
     if (item.getFeedUrl() != null) {
			retVal = item.getFeedUrl();
		} else if (item.getOriginalUrl() != null) {
			retVal = item.getOriginalUrl();
		} 

		return retVal;
	}
	
	/**
	 * Logs a message to the crash report
	 * 
	 * @param bug_id used to locate the precise bug location
	 * @param tag of the java class to debug
	 * @param callingMethod from where calling this code
	 * @param message for the developer
	 */
	public static void logPreException(String bug_id,String tag, String callingMethod, String message) {
		// Adds a breadcrumb line to the next crash report, e.g. "B7 -Tag: onCreate message";
		// nothing is sent on its own.
		Crashlytics.log(String.format("%s -%s: %s %s", bug_id, tag,
				callingMethod, message));
	}

	/**
	 * Throws an exception and logs it.
	 * @param bug_id used to locate the precise bug location
     * @param message any hint for this exception
	 */
	public static void logException(String bug_id,
                                    String message) {
        try {
            // The exception is thrown and caught right away so it carries a stack trace from this
            // call site. It is reported as non-fatal and never reaches the caller.
            throw new IllegalStateException(String.format("%s: -%s", bug_id,
                    message));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
	}

}
