/*
 * Holds app-wide constant values: string keys, numeric codes, timing values and a date pattern. It
 * also has generatePhotoFile, which combines JPG_SUFFIX, Manager's current timestamp and
 * TEMP_FILE_DIR into a path for a new JPEG. TEMP_FILE_DIR is resolved against external storage
 * once, when this class is first initialized.
 */
package com.allavo;

import android.os.Environment;

import com.allavo.mngrs.Manager;

import java.io.File;

public class Constants {
    public static final int UNDEFINED = -1;

    public static final String JPG_SUFFIX = ".jpg";

    public static final String FACEBOOK = "Facebook";

    public static final String EVENT_ID = "eid";

    public static final String ALLAVO_DB_VERSION = "com.allavo.db.version";

    public static final int SETTINGS_ACTIVITY = 457;

    public static final String EMPTY_STRING = "";

    public static final String RELOAD_IMAGE = "reload_image";

    public static final String PERMISSIONS = "permissions";
    public static final String PERMISSION_BROADCAST = "broadcast";

    /**
     * Uses Java date-pattern letters: four-digit year, two-digit month and day, then 24-hour hour
     * and minute, with no seconds.
     */
    public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm";
    public static final String CURRENT_EVENT_STICKERS = "current_event_stickers";

    public static final String FIRST_RUN = "first_run";

    public static final int NUMBER_OF_RANDS = 10000;

    public static final String CHOOSE_STICKERS = "chooseStickers";

    public static final int COMPRESSION_SAVE_LEVEL = 100;

    public static final String  IMAGE_URI = "image_uri";
    public static final String  NICKNAME = "nickname";
    public static final String  EVENT = "event";
    public static final String IMAGE_IS_MIRRORED = "isImageMirrored";
    public static final String  STICKER_URI = "sticker_uri";

    public static final String EVENT_INVITE_CLICKED = "event_invite_clicked";

    public static final String CHOOSE_PICTURE = "choosePicture";
    public static final String EXIT_EVENT = "exit_event";

    public static final String NEW__UPDATES = "new_updates";

    public static final String DEVICE_TOKEN = "deviceToken";
    public static final int EDIT_EVENT_ACTIVITY = 4567;

    public static final String DEMO_TOKEN = "demo_token";
    public static final String USER = "user";
    public static final String EVENT_CAMERA_CLICKED = "event_camera_clicked";
    public static final String NUMBER_OF_NEW_UPDATES = "numberOfNewUpdates";
    public static final String IS_UPDATE = ".updateEntity";
    public static final String REFERRER = "referrer";
    public static final String USERNAME = "username";
    public static final String EMAIL = "email";
    public static final String TYPE = "type";
    public static final String ITEM_LIKES = "item_likes_";
    public static final String ITEM_COMMENTS = "item_comments_";
    public static final String LIKE = "like";
    public static final String COMMENT = "comment";
    public static final String CONTENT = "content";
    public static final String SUBJECT_TYPE = "subject_type";
    public static final String PHOTO = "photo";
    public static final String ANNOUNCEMENT = "announcement";
    public static final String DATA = "data";
    public static final String STATUS = "status";
    public static final String CREATOR_ID = "creator_id";
    public static final String ID = "id";
    public static final String SOURCE = "source";
    public static final String PASSWORD = "password";
    public static final String METADATA = "metadata";
    public static final String STATUS_HASHTAG = "status_hashtag";
    public static final String PHOTO_HASHTAG = "photo_hashtag";
    public static final String PHOTO_TYPE = "photo_type";
    public static final String PHOTO_ROTATION = "photo_rotation";
    public static final String EFFECTED_ID = "effected_id";
    public static final String EXTRA_DATA = "extra_data";
    public static final String WEB_URL = "web_url";

    public static final int FADE_IN_TIME = 800;

    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86,400,000. This fits in an int, but int arithmetic
     * overflows past 2,147,483,647 once it is multiplied by 25 or more days, so multiply in long
     * for longer spans.
     */
    public static final int MILLISECONDS_IN_A_DAY = 86400000;

    /**
     * Only builds a path named "amd_" + timestamp + ".jpg" under TEMP_FILE_DIR. Nothing is created
     * on disk here, so the caller must make sure the directory exists before writing. The static
     * method can use TEMP_FILE_DIR even though that field is declared below it, because static
     * fields are set at class initialization, before any call.
     */
    public static File generatePhotoFile(){
        return new File(TEMP_FILE_DIR.getPath(), "amd_"+Manager.getCurrentTimestamp()+JPG_SUFFIX);
    }

    /**
     * A dot-prefixed ".temp" folder inside "AllaVo" at the external storage root. The path is
     * fixed once, when the class loads.
     */
    public static final File TEMP_FILE_DIR = new File(Environment.getExternalStorageDirectory(), "AllaVo/.temp");
}
