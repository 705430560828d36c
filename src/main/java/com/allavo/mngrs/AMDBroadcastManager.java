/*
 * Holds the shared string and integer constants that the app's components use to name broadcast
 * actions, intent extras and notification types, so that sender and receiver agree on the same
 * literal. The class has no state or methods. Every member is a compile-time constant, so Java
 * inlines each value into the code that reads it, and changing a value means recompiling the code
 * that uses it. Dotted names under the package prefix serve as action or data identifiers, while
 * short lowercase strings serve as bundle keys. A nested interface groups the notification type
 * names with the key that carries them.
 */
package com.allavo.mngrs;

public class AMDBroadcastManager {
	
	/********* Constants *********/
	public static final String BROADCAST_ACTION_TYPE = "com.allavo.ACTION_TYPE";
	/**
	 * Dotted identifiers like this one are matched as exact strings, so any receiver that filters
	 * on an action must use the same constant rather than a retyped literal.
	 */
	public static final String BROADCAST_ACTION_MAIN = "com.allavo.action.UPDATE_MAIN";
	public static final String BROADCAST_COMMENCED_REGISTER = "com.allavo.oauth.COMMENCED_REGISTER";
	public static final String BROADCAST_COMMENCED_LOGIN = "com.allavo.oauth.COMMENCED_LOGIN";
	public static final String BROADCAST_USER_LOGOUT = "com.allavo.oauth.USER_LOGOUT";
	public static final String BROADCAST_USER_FACEBOOK_LOGIN = "com.allavo.oauth.FACEBOOK_LOGIN";
	public static final String BROADCAST_USER_LOGIN_TYPE = "com.allavo.action.USER_LOGIN_TYPE";
	public static final String BROADCAST_OAUTH_RESULT = "com.allavo.action.USER_OAUTH_RESULT";
	public static final String BROADCAST_CHECK_VERSION_ACTION = "com.allavo.action.CHECK_VERSION";
	public static final String BROADCAST_HASHTAG = "hashtag";
	public static final String BROADCAST_TIMESTAMP = "timestamp";
	public static final String BROADCAST_NETWORK_EVENT_ACTION = "com.allavo.action.EVENT";
	public static final String BROADCAST_NETWORK_CREATE_ITEM_ACTION = "com.allavo.action.NETWORK_CREATE_ITEM_ACTION";
	/**
	 * These are integer codes rather than strings. Each must stay distinct, because a receiver can
	 * tell the outcomes apart only by comparing these numbers.
	 */
	public static final int BROADCAST_NO_QR = 1001;
	public static final int BROADCAST_NEED_UPDATE = 1002;
	public static final int BROADCAST_EVENT_FOUND = 1004;
	/**
	 * Short lowercase values like this one are keys for extras inside a single intent, not
	 * actions, so they are only compared against other keys in that intent.
	 */
	public static final String BROADCAST_EVENT_ID = "event_id";
	public static final String BROADCAST_POLLING_DELAY = "polling_delay";
	public static final String BROADCAST_DETAILS = "com.allavo.data.DETAILS";
	public static final String BROADCAST_REFERRER_FOUND = "BROADCAST_REFERRER_FOUND";
	public static final String BROADCAST_OPT_IN_TOKEN = "opt_in_token";
	public static final String BROADCAST_OPT_IN_RESULT = "com.allavo.action.OPTIN_RESULT";
	public static final String BROADCAST_HAS_EVENTS = "BROADCAST_HAS_EVENTS";
	public static final String BROADCAST_ADDED_PARSE_TOKEN = "com.allavo.action.ADDED_PARSE_TOKEN";
	public static final String BROADCAST_REMOVED_PARSE_TOKEN = "com.allavo.action.REMOVED_PARSE_TOKEN";
	public static final String BROADCAST_ANNOUNCEMENT_ADDED = "com.allavo.action.ANNOUNCEMENT_ADDED";
	public static final String BROADCAST_NOTIFICATION_OPENED = "com.allavo.action.NOTIFICATION_OPENED";
	public static final String BROADCAST_NOTIFICATION_ID = "com.allavo.data.NOTIFICATION_ID";
	/**
	 * The value reads EVENT_CREATED_RESULT although the constant is named for edits. Senders and
	 * receivers match on the value, so both sides should use this constant.
	 */
	public static final String BROADCAST_EVENT_EDIT_RESULT = "com.allavo.action.EVENT_CREATED_RESULT";
	public static final String BROADCAST_USER_OPERATION_RESULT = "com.allavo.user_operation_result";
	public static final String BROADCAST_USER_REFRESH_RESULT = "com.allavo.user_refresh_result";
	public static final String PACKAGE = "com.allavo";
	
	//Intents
	public static final String BROADCAST_EVENT_ACTION_GET_EARLIER_LOG_ITEMS = "com.allavo.action.GET_EARLIER_LOG_ITEMS";
	public static final String BROADCAST_EVENT_ACTION_GET_NEWER_LOG_ITEMS = "com.allavo.action.GET_NEWER_LOG_ITEMS";
	public static final String BROADCAST_EVENT_ACTION_GET_EVENTS = "com.allavo.action.GET_EVENTS";
	public static final String BROADCAST_EVENT_ACTION_UPDATE_EVENT = "com.allavo.action.UPDATE_EVENT";
	public static final String BROADCAST_EVENT_ACTION_GET_STICKERS = "com.allavo.action.GET_STICKERS";
	public static final String BROADCAST_EVENT_ACTION_GET_EVENT_TOKEN = "com.allavo.action.GET_EVENT_TOKEN";
	
	
	public static final String BROADCAST_BEHAVIOUR = "behaviour";
	public static final String BROADCAST_EVENT_CREATED = "event_created";
	public static final String BROADCAST_DATA = "BROADCAST_DATA";
	public static final String BROADCAST_IS_ACTION_RESULT_SUCCESS = "is_action_result_success";
	public static final String BROADCAST_IS_BRUTE_GET_EVENT_LOG = "is_brute_get_event_log";
	/**
	 * Despite its action-like dotted value, this is an app constant and differs from the platform
	 * camera capture action string, so it only matches code that uses this constant.
	 */
	public static final String TAKE_PHOTO = "amd.media.action.IMAGE_CAPTURE";
	public static final String IMPORT_PHOTO = "import_photo";
	
	
	
	public static final String ANNOUNCEMENT_DATA = "com.allavo.data.ANNOUNCEMENT_DATA";
	public static final String BROADCAST_PUSH_ALERT = "alert";
	public static final String BROADCAST_PUSH_ITEM_CLICKED = "com.allavo.action.PUSH_ITEM_CLICKED";
	
	public static final String SINGLE_PHOTO_VALUES = "com.allavo.data.SINGLE_PHOTO_VALUES";
	public static final String SINGLE_PHOTO_DATA = "com.allavo.data.SINGLE_PHOTO_DATA";
	public static final String SINGLE_PHOTO_ANIMATION = "com.allavo.showAnimation";
	public static final String IS_ANNOUNCEMENT = "is_announcement";
	public static final String EVENT_EDIT = "event_edit";
	public static final String BROADCAST_ENTITY_TYPE = "com.appmydaydata.ENTITY_TYPE";
	
	public static final String BROADCAST_REACTION_TYPE = "com.allavo.data.REACTION_TYPE";
	
	public static final String BROADCAST_SHOW_SPLASH = "broadcast_show_splash";
	
	//Behaviour
	public static final String BROADCAST_RESET_PASSWORD = "reset_password";

	//Activity source
	public static final String BROADCAST_ACTIVITY_SOURCE = "BROADCAST_ACTIVITY_SOURCE";
	/**
	 * Both activity source keys use their own constant name as their value. They stay distinct
	 * only as long as no other key reuses one of those names.
	 */
	public static final String BROADCAST_EVENT_SOURCE = "BROADCAST_EVENT_SOURCE";
	
	//Notifications' Types	
	public interface NotificationType {;public static final String LIKE_ON_ENTITY = "LIKE_ON_ENTITY";;public static final String COMMENT_ON_ENTITY = "COMMENT_ON_ENTITY";;public static final String PHOTO_UPLOADED = "PHOTO_UPLOADED";;public static final String ANNOUNCEMENT = "ANNOUNCEMENT";;public static final String NOTIFICATION_TYPE = "com.allavo.data.NOTIFICATION_TYPE";}
}
