package com.allavo.util;

import com.allavo.AMDApplication;
import com.allavo.authenticate.User;
import com.allavo.enums.UserTypeEnum;
import com.allavo.oauthmodule.securepreferences.SecurePreferences;
import com.allavo.oauthmodule.securepreferences.SecuredPreferencesManager;
import com.google.gson.Gson;

/**
 * Handles High level interaction with user
 */
public class AccountUtils {

    public static final String AMD_NICK = "nick";
    public static final String AMD_ACCOUNT_TYPE = "com.allavo";


    private static User userInstance;
    /**
     * Also the preference key for the stored user. It comes from the class name
     * ("AMD_AccountUtils"), so renaming the class orphans any saved user.
     */
    private static final String TAG = AMDLogger.makeLogTag(AccountUtils.class);

    // Prefixes for shared preferences keys
    private static final String PREFIX_PREF_AMD_PROFILE_ID = "AMD_profile_id_";
    private static final String PREFIX_PREF_AMD_COVER_URL = "AMD_cover_url_";
    private static final String PREFIX_PREF_AMD_IMAGE_URL = "AMD_image_url_";
    private static final String PREFIX_PREF_AUTH_TOKEN = "auth_token_";
    private static final String PREF_ACTIVE_ACCOUNT = "chosen_account";
    private static final String PREFIX_PREF_GCM_KEY = "gcm_key_";
    private static final String PREFIX_PREF_AMD_NAME = "AMD_name_";

    /**
     * This function is used to avoid NullPointers.
     *
     * @return returns the AMD profile ID of the signed user account or null if no profile ID is available at the moment
     */
    public static String getAMDProfileId() {

        User user = getUser();

        return user != null ? user.getUid() : null;
    }

    private static synchronized void setUserInstance(User user) {
        userInstance = user;
    }

    /**
     * Gets the {@link User} object that is stored at the secured preferences
     */
    public static synchronized User getUser() {

        // The user is cached only once one is found; while none is stored, every call re-reads the
        // preferences.
        User retVal = userInstance;
        if (retVal == null) {
            SecurePreferences securedPreferences = SecuredPreferencesManager.getInstance().getSecuredPreferences();

            String json = securedPreferences.getString(TAG, null);

            if (json != null) {
                Gson gson = new Gson();
                User tmpUser = gson.fromJson(json, User.class);
                setUserInstance(tmpUser);
                retVal = userInstance;
            }
        }

        return retVal;
    }

    /**
     * @return user name, or full name if there is none, of the signed user; null for a guest or if no account is signed in.
     */
    public static String getAMDUserName() {
        String retVal = null;

        // getUserType never returns null, so this comparison is safe from null.
        if (!getUserType().equals(UserTypeEnum.GUEST)) {
            User user  = getUser();
            if (user != null) {
                if (user.getUsername() != null) {
                    retVal = user.getUsername();
                }else if (user.getFullname() != null){
                    retVal = user.getFullname();
                }
            }
        }

        return retVal;
    }

    /**
     * if user is not available return guest
     * else return user type from user
     */
    public static UserTypeEnum getUserType(){

        UserTypeEnum retVal = UserTypeEnum.GUEST;

        User user = getUser();

        if (user != null && user.getType() != null){
            retVal = user.getType();
        }

        return retVal;
    }

    /**
     * @return true if user is fully register
     */
    public static boolean isUserRegistered() {
        boolean retVal = false;

        UserTypeEnum userType = getUserType();

        if (userType.equals(UserTypeEnum.FACEBOOK) || userType.equals(UserTypeEnum.NATIVE)) {
            retVal = true;

        }

        return retVal;
    }

    /**
     * @return true if user can create content OR update/delete content
     */
    public static boolean isUserCanCreateContent() {
        boolean retVal = false;
        UserTypeEnum userType = getUserType();

        // Unlike isUserRegistered, this also accepts nicknamed guests.
        if (userType.equals(UserTypeEnum.NICKNAMED_GUEST) || userType.equals(UserTypeEnum.FACEBOOK) || userType.equals(UserTypeEnum.NATIVE)) {
            retVal = true;
        }
        return retVal;
    }

    /**
     * Updates the cache first, then persists with a synchronous commit. Passing null clears both
     * the cache and the stored value.
     */
    public static void putUser(User user){
        setUserInstance(user);

        SecurePreferences prefs = new SecurePreferences(AMDApplication.mApplicationContext);
        String val;
        Gson gson = new Gson();

        if (user==null){
            prefs.edit().putString(TAG, null).commit();
        }else{
            val = gson.toJson(user, User.class);
            prefs.edit().putString(TAG, val).commit();
        }

    }

    public static void removeUser(){
        putUser(null);
    }
}
