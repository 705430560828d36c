/*
 * Builds and migrates the app's SQLite cache through SQLiteOpenHelper. onCreate issues one CREATE
 * TABLE per table, and onUpgrade either rebuilds everything or patches columns according to the
 * old version. The Tables interface holds table names plus parenthesised sub-queries that can
 * stand where a table name goes, and their ? placeholders must be bound in the order they appear.
 * The feed queries join photos or statuses with their creators in users and add per-row comment
 * and like counts. Most tables key rows by a text id with ON CONFLICT REPLACE, so inserting an
 * existing id replaces the earlier row.
 */
package com.allavo.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.allavo.mngrs.Manager;

/**
 * SQLite schema for cached feed items, events, stickers and pending uploads. The version comes
 * from the com.allavo.db.version metadata value, so raising it runs onUpgrade.
 */
public class AMDDatabase extends SQLiteOpenHelper {

    /**
     * The helper and deleteDatabase both use this name, so they act on the same file.
     */
    private static final String DATABASE_NAME = "amd.db";

    /**
     * Interface fields are implicitly static and final; the later strings are built from the
     * earlier names and from getLiveFeedInnerTable when the interface is first initialized.
     */
    static interface Tables {
        String ANNOUNCEMENTS = "announcement";
        String COMMENTS = "comments";
        String EVENTS = "events";
        String LIKES = "likes";
        String PENDING_COMMENTS = "pending_comments";
        String PENDING_LIKES = "pending_likes";
        String PENDING_PHOTOS = "pending_photos";
        String PENDING_STATUSES = "pending_statuses";
        String PENDING_UPLOADED_ITEMS = "pending_uploaded_items";
        String PHOTOS = "photos";
        String PHOTOS_HASHTAG = "photos_hashtag";
        String STATUSES = "statuses";
        String STATUSES_HASHTAG = "statuses_hashtag";
        String STICKER_PACKS_DETAILS = "sticker_packs_details";
        String STICKER_PACKS_OF_EVENTS = "sticker_packs_of_events";
        String STICKERS = "stickers";
        String STICKERS_OF_PACKS = "stickers_of_packs";
        String USERS = "users";
        String PENDING_DELETIONS = "pending_deletions";
        /**
         * Links an event's packs to their stickers, with one ? for the event id. select * returns
         * the columns of all three tables, so names such as _id and pack_id repeat in the result.
         */
        String STICKER_OF_EVENTS = "(select * from " + STICKER_PACKS_OF_EVENTS + "   INNER JOIN " + STICKERS_OF_PACKS + "    ON " + STICKER_PACKS_OF_EVENTS + ".pack_id = " + STICKERS_OF_PACKS + ".pack_id   INNER JOIN " + STICKERS + "     ON " + STICKERS_OF_PACKS + ".sticker_id = " + STICKERS + ".id where " + STICKER_PACKS_OF_EVENTS + ".event_id = ?)";
        /**
         * Gives one row per public pack, with its stickers' thumbnails joined by group_concat into
         * a comma-separated urls column. _id is taken from one of the grouped sticker rows. It
         * takes no parameters.
         */
        String ALL_THE_STICKERS_BY_PACK = "(select " + STICKERS + "._id, " + STICKER_PACKS_DETAILS + ".id, " + STICKER_PACKS_DETAILS + ".name, group_concat(" + STICKERS + ".thumbnail) AS urls from " + STICKER_PACKS_DETAILS + "   INNER JOIN " + STICKERS_OF_PACKS + "    ON " + STICKER_PACKS_DETAILS + ".id = " + STICKERS_OF_PACKS + ".pack_id and " + STICKER_PACKS_DETAILS + ".public = 1  INNER JOIN " + STICKERS + "     ON " + STICKERS_OF_PACKS + ".sticker_id = " + STICKERS + ".id GROUP BY " + STICKER_PACKS_DETAILS + ".id)";
        /**
         * A FROM-and-WHERE fragment rather than a sub-query: one ? for the subject id, keeping
         * only likes with soft_deleted = 0, each joined to the liking user.
         */
        String LIKES_OF_ITEM = LIKES + " inner join " + USERS + " on (" + LIKES + ".user = " + USERS + ".id) where " + LIKES + ".subject = ? and " + LIKES + ".soft_deleted = 0";
        /**
         * One ? for the subject id; each comment row is joined to its author in users.
         */
        String COMMENTS_OF_ITEM = "comments inner join users on (comments.user = users.id) where comments.subject = ?";
        /**
         * Unions photos (index 0) and statuses (index 1). Each half takes two parameters, the
         * viewing user for liked_by_user and then the event id, so four are bound in the order
         * user, event, user, event.
         */
        String LIVE_FEED = "(select * from ( " + getLiveFeedInnerTable("0", "photo", PHOTOS, "caption", "") + " union" + getLiveFeedInnerTable("1", "status", STATUSES, "text", "") + "  ))";
        /**
         * Same shape and parameter order as LIVE_FEED, but read from the hashtag copies of the two
         * tables.
         */
        String HASHTAG_FEED = "(select * from ( " + getLiveFeedInnerTable("0", "photo", PHOTOS_HASHTAG, "caption", "") + " union" + getLiveFeedInnerTable("1", "status", STATUSES_HASHTAG, "text", "") + "  ))";
        /**
         * Photo half only, with an extra filter, so it takes three parameters: user, event id,
         * photo id.
         */
        String SINGLE_PHOTO = "(select * from ( " + getLiveFeedInnerTable("0", "photo", PHOTOS, "caption", "and photos.id = ?") + "  ))";
    }

    /**
     * Without AUTOINCREMENT, SQLite may reuse the _id of a deleted row; REPLACE on id turns an
     * insert of a known sticker into an overwrite.
     */
    private static final String STICKERS_BASE = "(_id INTEGER PRIMARY KEY ," +
                              "id TEXT," +
                              "original TEXT DEFAULT (null) ," +
                              "thumbnail TEXT DEFAULT (null) ," +
                              "UNIQUE (id) ON CONFLICT REPLACE )";

    /**
     * Shared by photos and photos_hashtag so both tables have identical columns and the same feed
     * query fits either.
     */
    public static final String PHOTOS_BASE = "(_id INTEGER PRIMARY KEY AUTOINCREMENT ," +
            "id TEXT," +
            "caption TEXT," +
            "creator TEXT DEFAULT (null) ," +
            "created_at INTEGER DEFAULT (null) ," +
            "event_id TEXT DEFAULT (null), "+
            " soft_deleted INTEGER, original TEXT, feed TEXT, thumbnail TEXT, gallery TEXT, " +
            " UNIQUE (id ) ON CONFLICT REPLACE)";

    /**
     * Shared by statuses and statuses_hashtag for the same reason as PHOTOS_BASE.
     */
    public static final String STATUSES_BASE = "(_id INTEGER PRIMARY KEY AUTOINCREMENT ," +
            "id TEXT,"+
            "text TEXT,"+
            "creator TEXT,"+
            "created_at INTEGER DEFAULT (null) ," +
            " event_id TEXT DEFAULT null, "+
            " soft_deleted INTEGER ," +
            "UNIQUE (id ) ON CONFLICT REPLACE)";

    /**
     * The format fills %1$s with the type literal, %3$s with the text column, %4$s with the index
     * and %5$s with addedQuery verbatim. _id is offset by index times 1000000000, so status _id 7
     * becomes 1000000007 and cannot collide with a photo row after the union. Status rows return
     * null for original, feed and gallery so both halves have the same column count, which UNION
     * requires. plural is concatenated before formatting, so a % in it would be read as a format
     * specifier.
     */
    private static String getLiveFeedInnerTable(final String index, final String unique, String plural, String textFieldName, String addedQuery){
        String val = String.format(

                "  select (" + plural + "._id + %4$s * 1000000000) as _id, '%1$s' as type, " + plural + ".id, " + plural + ".creator, " + plural + ".created_at, " + plural + ".%3$s AS text, " + plural + ".event_id, users.name, users.is_placeholder, " +
                (unique.equals("photo") ? (plural + ".original, " + plural + ".feed, " + plural + ".gallery, ") : "null as original, null as feed, null as gallery,") +

                        "    (select count(*) from comments where subject = " + plural + ".id and soft_deleted = 0) comment_count, " +
                        "    (select count(*) from likes where likes.subject = " + plural + ".id and likes.soft_deleted = 0) like_count, " +
                        "    (select count(*) from likes where likes.subject = " + plural + ".id and user = ? and likes.soft_deleted = 0) liked_by_user " +
                        "  from ("+plural+" inner join users on " + plural + ".creator = users.id)" +
                        " where " + plural + ".event_id = ? and soft_deleted = 0 %5$s"
                , unique, plural, textFieldName, index, addedQuery);
        return val;
    }


    /**
     * Removes the database file itself, so the next open runs onCreate again.
     */
    public static void deleteDatabase(Context context){
        context.deleteDatabase(DATABASE_NAME);
    }

    /**
         * This will create a new database instance
         * @param context
         */
    public AMDDatabase(Context context) {
        // The metadata value is unboxed with intValue, so it must resolve to a non-null number.
        this(context, Manager.getMetadata("com.allavo.db.version", context).intValue());
    }

    public static final String ZERO = "0";
    public static final String ONE = "1";
    private AMDDatabase(Context context, int db_version) {
        // A null cursor factory makes SQLiteOpenHelper use its default cursor.
        super(context, DATABASE_NAME, null, db_version);
    }


    /**
     * Runs only when the database file does not exist yet. Every table created here must also be
     * in the drop list in onUpgrade, or a pre-12 upgrade would fail creating a table that still
     * exists.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // An insert that omits read stores 0.
        db.execSQL("CREATE TABLE " + Tables.ANNOUNCEMENTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "id TEXT, "+
                "content TEXT, "+
                "event_id TEXT,"+
                "creator TEXT," +
                "created_at INTEGER DEFAULT (null) , " +
                "read INTEGER DEFAULT 0 ,"+
                "notification_id INTEGER,"+
                "UNIQUE (id ) ON CONFLICT REPLACE)");

        db.execSQL("CREATE TABLE " + Tables.COMMENTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "id TEXT," +
                "text TEXT," +
                "subject TEXT," +
                "user TEXT," +
                "created_at INTEGER DEFAULT (null) ," +
                "  soft_deleted INTEGER" +
                " ,UNIQUE (id ) ON CONFLICT REPLACE)");

        //  Events table
        db.execSQL("CREATE TABLE " + Tables.EVENTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "id TEXT," +
                "opt_in_token TEXT," +
                "title TEXT," +
                "description TEXT," +
                "original TEXT," +
                "is_placeholder INTEGER," +
                "plan_id TEXT," +
                "design_id TEXT," +
                "start_at TEXT DEFAULT (null) ,"+
                "start_at_int INTEGER DEFAULT (null) ," +
                "end_at TEXT DEFAULT (null) ," +
                "end_at_int INTEGER DEFAULT (null) ," +
                "timezone TEXT ,"+
                "short_url TEXT," +
                "qr_url TEXT," +
                "permissions TEXT," +
                "content_channels TEXT," +
                "creator_id TEXT,"+
                "polling_delay INTEGER DEFAULT 0," +
                "UNIQUE (id ) ON CONFLICT REPLACE)");

        // The unique key is subject and user rather than id, so each user has at most one like row
        // per item and a repeated like replaces it.
        db.execSQL("CREATE TABLE " + Tables.LIKES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "id TEXT," +
                "subject TEXT," +
                "user TEXT," +
                "created_at INTEGER DEFAULT (null), " +
                " soft_deleted INTEGER "+
                ",UNIQUE (subject,user ) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE " + Tables.PENDING_COMMENTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "id TEXT," +
                "text TEXT," +
                " type TEXT," +
                "subject TEXT," +
                "event_id TEXT DEFAULT null, " +
                "upload_status INTEGER DEFAULT 0,"+
                "notification_id TEXT," +
                "lut INTEGER ," +
                "UNIQUE (id) ON CONFLICT REPLACE)");
        // entity_type and entity_action are free text; the unique id means one queued row per id.
        db.execSQL("CREATE TABLE " + Tables.PENDING_DELETIONS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "id TEXT," +
                " event_id TEXT DEFAULT null," +
                " entity_type TEXT," +
                " entity_action TEXT," +
                "upload_status INTEGER DEFAULT 0,"+
                "lut INTEGER ," +
                "UNIQUE (id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE " + Tables.PENDING_LIKES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "id TEXT," +
                " type TEXT," +
                "subject TEXT," +
                "event_id TEXT DEFAULT null, " +
                "upload_status INTEGER DEFAULT 0,"+
                "lut INTEGER,"+
                "UNIQUE (id ) ON CONFLICT REPLACE)");
        // Unlike the other pending tables, upload_status has no default here, so an insert that
        // omits it stores NULL.
        db.execSQL("CREATE TABLE " + Tables.PENDING_PHOTOS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "id TEXT," +
                "caption TEXT," +
                " upload_status INTEGER ," +
                "event_id TEXT DEFAULT (null), " +
                "filename TEXT,"+
                "notification_id TEXT,"+
                "lut INTEGER,"+
                " UNIQUE (id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE " + Tables.PENDING_STATUSES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "id TEXT," +
                "text TEXT," +
                "event_id TEXT DEFAULT null, " +
                "upload_status INTEGER DEFAULT 0, " +
                "notification_id TEXT,"+
                "lut INTEGER, "+
                "UNIQUE (id ) ON CONFLICT REPLACE)");
        // Only an id column; inserting the same id twice leaves a single row.
        db.execSQL("CREATE TABLE " + Tables.PENDING_UPLOADED_ITEMS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "id TEXT ,UNIQUE (id ) ON CONFLICT REPLACE)");

        // The base and hashtag copies are built from one column string each, keeping them in step.
        db.execSQL(String.format("CREATE TABLE %s %s", Tables.PHOTOS, PHOTOS_BASE));
        db.execSQL(String.format("CREATE TABLE %s %s", Tables.PHOTOS_HASHTAG, PHOTOS_BASE));
        db.execSQL(String.format("CREATE TABLE %s %s", Tables.STATUSES, STATUSES_BASE));
        db.execSQL(String.format("CREATE TABLE %s %s", Tables.STATUSES_HASHTAG, STATUSES_BASE));
        db.execSQL("CREATE TABLE " + Tables.STICKER_PACKS_DETAILS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "id TEXT, "+
                "name TEXT, "+
                "public INTEGER, "+
                "UNIQUE (id ) ON CONFLICT REPLACE)");
        // A pack links to a given event once; linking it again replaces the row.
        db.execSQL("CREATE TABLE " + Tables.STICKER_PACKS_OF_EVENTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "event_id TEXT, "+
                "pack_id TEXT , "+
                "UNIQUE (event_id, pack_id) ON CONFLICT REPLACE)");
        // STICKERS_BASE already carries its own parentheses, so only a space is added.
        db.execSQL("CREATE TABLE " + Tables.STICKERS + " " + STICKERS_BASE);
        // A sticker appears in a given pack once; the pair is the unique key.
        db.execSQL("CREATE TABLE " + Tables.STICKERS_OF_PACKS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                " sticker_id TEXT ,"+
                " pack_id TEXT, "+
                "UNIQUE (sticker_id, pack_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE " + Tables.USERS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "id TEXT," +
                "email TEXT," +
                "name TEXT," +
                "created_at INTEGER DEFAULT (null) , "+
                "user_type TEXT, " +
                "is_placeholder INTEGER," +
                " UNIQUE (id ) ON CONFLICT REPLACE)");
    }

    /**
     * SQLiteOpenHelper runs this inside a transaction, so a failing statement rolls back the whole
     * upgrade and leaves the old version number in place.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        /*
        * Versions 12 to 14 apply their column changes cumulatively; versions 12 to 15
        * then get the hashtag tables and the content_channels column. Later versions need nothing.
        * */
        if (oldVersion<12){
            // Drops the same nineteen tables onCreate makes, so all cached and pending rows are
            // lost. IF EXISTS lets an older schema that lacks some of these tables pass through
            // the loop.
            for (String table : new String[]{Tables.ANNOUNCEMENTS, Tables.COMMENTS, Tables.EVENTS, Tables.LIKES,
                    Tables.PENDING_COMMENTS, Tables.PENDING_DELETIONS, Tables.PENDING_LIKES, Tables.PENDING_PHOTOS,
                    Tables.PENDING_STATUSES, Tables.PENDING_UPLOADED_ITEMS, Tables.PHOTOS, Tables.PHOTOS_HASHTAG,
                    Tables.STATUSES, Tables.STATUSES_HASHTAG, Tables.STICKER_PACKS_DETAILS,
                    Tables.STICKER_PACKS_OF_EVENTS, Tables.STICKERS, Tables.STICKERS_OF_PACKS, Tables.USERS}) {
                db.execSQL("DROP TABLE IF EXISTS " + table);
            }
            onCreate(db);
        }
        else {
            // From 13, case 13 adds is_placeholder, falls into 14 for thumbnail and breaks; the
            // statements after the switch then add the hashtag tables and content_channels.
            switch (oldVersion) {
                case 12:
                    db.execSQL("ALTER TABLE " + Tables.EVENTS + " ADD COLUMN polling_delay INTEGER DEFAULT 0");
                case 13:
                    // Existing users rows get 0 through the column default.
                    db.execSQL("ALTER TABLE " + Tables.USERS + " ADD COLUMN is_placeholder INTEGER DEFAULT 0");
                case 14:
                    // Only photos is altered; photos_hashtag gets thumbnail from PHOTOS_BASE when
                    // it is created below.
                    db.execSQL("ALTER TABLE " + Tables.PHOTOS + " ADD COLUMN thumbnail TEXT");
                    break;
                case 15:
                    break;
                default:
                    return;
            }
            // Plain CREATE TABLE, so this step requires that the old schema has no hashtag tables
            // yet.
            db.execSQL(String.format("CREATE TABLE %s %s", Tables.PHOTOS_HASHTAG, PHOTOS_BASE));
            db.execSQL(String.format("CREATE TABLE %s %s", Tables.STATUSES_HASHTAG, STATUSES_BASE));
            // The new column has no default, so existing events read NULL for content_channels.
            db.execSQL("ALTER TABLE " + Tables.EVENTS + " ADD COLUMN content_channels TEXT");
        }
    }
}
