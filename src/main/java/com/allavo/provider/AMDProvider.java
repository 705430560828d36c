/*
 * Serves the app's local SQLite data (events, sticker packs, photos, statuses, comments, likes,
 * users, announcements, hashtags and the pending_* upload queues) through Android's
 * ContentProvider interface under the authority com.allavo. Each incoming URI is turned into an
 * int code by the static sUriMatcher, and every operation switches on that code. query() builds
 * its SQL source with buildExpandedSelection, which also handles time ranges, joins and feed
 * expressions. update() and delete() use buildSimpleSelection, which only knows plain tables and
 * single-key filters, while insert() writes straight to the matching table. Writes call
 * notifyChange on the request URI, and query() registers that same URI on the cursor it returns.
 * All methods reach the database through the shared mOpenHelper field, which deleteDatabase()
 * replaces.
 */
package com.allavo.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import com.allavo.util.AMDLogger;
import com.allavo.util.SelectionBuilder;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AMDProvider extends ContentProvider {

    /**
     * Log tag; query() checks it with Log.isLoggable before building its long diagnostic string.
     */
    private static final String TAG = AMDLogger.makeLogTag(AMDProvider.class);

    // Defined Variable that will be used to match the URI
    private static final int EVENTS = 100;
    /**
     * Codes returned by sUriMatcher. Each resource uses its own block of hundreds, with +1 for a
     * single-key path and +10 for an observer or pending variant (EVENTS_OBSERVER is 110,
     * PENDING_PHOTOS_ID is 611). The values only have to be distinct, since a repeated value would
     * be a duplicate case label in the switch statements below.
     */
    private static final int EVENTS_ID = 101;
    private static final int EVENTS_OPT_IN_ID = 102;
    private static final int EVENTS_BETWEEN = 103;
    private static final int EVENTS_ID_BETWEEN = 104;
    private static final int EVENT_ID_PHOTOS = 105;
    private static final int EVENT_ID_STATUSES = 106;
    private static final int EVENT_ID_ANNOUNCEMENTS = 107;
    /**
     * query() gives this the same events table as EVENTS, but it is a separate notification path:
     * a cursor opened on events_observer is registered on that path, so notifications sent on
     * events do not reach it.
     */
    private static final int EVENTS_OBSERVER = 110;

    private static final int STICKER_PACKS_DETAILS = 200;
    private static final int STICKER_PACKS_DETAILS_ID = 201;

    private static final int STICKER_PACKS_OF_EVENTS = 300;
    private static final int STICKER_PACKS_OF_EVENTS_ID = 301;

    private static final int STICKERS = 400;
    private static final int STICKERS_ID = 401;

    private static final int STICKERS_OF_PACKS = 500;
    private static final int STICKERS_OF_PACKS_ID = 501;

    private static final int STICKERS_OF_EVENT_ID = 503;
    private static final int ALL_STICKERS_BY_PACKs = 510;

    private static final int PHOTOS = 600;
    private static final int PHOTOS_ID = 601;

    private static final int PENDING_PHOTOS = 610;
    private static final int PENDING_PHOTOS_ID = 611;

    private static final int STATUSES = 700;
    private static final int STATUSES_ID = 701;

    private static final int PENDING_STATUSES = 710;
    private static final int PENDING_STATUSES_ID = 711;

    private static final int COMMENTS = 900;
    private static final int COMMENTS_ID = 901;
    private static final int COMMENTS_OF = 902;

    private static final int PENDING_COMMENTS = 910;
    private static final int PENDING_COMMENTS_ID = 911;

    private static final int LIKES = 1000;
    private static final int LIKES_ID = 1001;
    private static final int LIKES_OF = 1002;

    private static final int PENDING_LIKES = 1010;
    private static final int PENDING_LIKES_ID = 1011;

    private static final int USERS = 1100;
    private static final int USERS_ID = 1101;

    private static final int LIVE_FEED = 1200;
    private static final int LIVE_FEED_ID_FOR_USER = 1201;
    /**
     * Builds the same live-feed selection as LIVE_FEED_ID_FOR_USER; only the URI, and so the
     * notification path the cursor listens on, differs.
     */
    private static final int LIVE_FEED_ID_FOR_USER_OBSERVER = 1202;
    private static final int LIKES_OF_ITEM_WITH_USERS = 1203;
    private static final int COMMENTS_OF_ITEM = 1204;
    private static final int COMMENTS_OF_ITEM_WITH_USERS = 1205;
    private static final int SINGLE_PHOTO_ID_FOR_USER = 1220;


    private static final int PENDING_DELETIONS = 1300;
    private static final int PENDING_DELETIONS_ID = 1301;

    private static final int PENDING_UPLOADED_ITEMS = 1400;
    private static final int PENDING_UPLOADED_ITEMS_ID = 1401;

    private static final int ANNOUNCEMENTS = 1500;
    private static final int ANNOUNCEMENTS_ID = 1501;

    private static final int PHOTO_HASHTAGS = 1600;
    private static final int PHOTO_HASHTAGS_ID = 1601;

    private static final int STATUSES_HASHTAGS = 1700;
    private static final int STATUSES_HASHTAGS_ID = 1701;

    private static final int HASHTAG_FEED = 1800;
    private static final int HASHTAG_FEED_ID_FOR_USER = 1801;
    private static final int HASHTAG_FEED_ID_FOR_USER_OBSERVER = 1802;

    /**
     * Built once when the class loads and shared by every call; it holds only the path patterns,
     * no per-request state.
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();

    /**
     * deleteDatabase() replaces this helper, so methods read the field on every call instead of
     * keeping a helper or database of their own.
     */
    private AMDDatabase mOpenHelper;

    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = "com.allavo";

        // Events
        matcher.addURI(authority, "events", EVENTS);
        matcher.addURI(authority, "events_observer", EVENTS_OBSERVER);
        matcher.addURI(authority, "events/optInId/*", EVENTS_OPT_IN_ID);
        matcher.addURI(authority, "events/between/*/*", EVENTS_BETWEEN);
        matcher.addURI(authority, "events/*", EVENTS_ID);
        // Segments are events, id, between, start and end. buildExpandedSelection reads the start
        // and end values at indexes 3 and 4.
        matcher.addURI(authority, "events/*/between/*/*", EVENTS_ID_BETWEEN);
        matcher.addURI(authority, "events/*/photos", EVENT_ID_PHOTOS);
        matcher.addURI(authority, "events/*/statuses", EVENT_ID_STATUSES);
        matcher.addURI(authority, "events/*/announcements", EVENT_ID_ANNOUNCEMENTS);

        // Sticker Pack Details
        matcher.addURI(authority, "stickers_packs_details", STICKER_PACKS_DETAILS);
        matcher.addURI(authority, "stickers_packs_details/*", STICKER_PACKS_DETAILS_ID);

        // Sticker Packs of Events
        matcher.addURI(authority, "stickers_packs_of_events", STICKER_PACKS_OF_EVENTS);
        matcher.addURI(authority, "stickers_packs_of_events/*", STICKER_PACKS_OF_EVENTS_ID);

        // Stickers
        matcher.addURI(authority, "stickers", STICKERS);
        matcher.addURI(authority, "stickers/*", STICKERS_ID);

        // Stickers of Packs
        matcher.addURI(authority, "stickers_of_packs", STICKERS_OF_PACKS);
        matcher.addURI(authority, "stickers_of_packs/*", STICKERS_OF_PACKS_ID);

        //Stickers of given event
        matcher.addURI(authority, "stickers_of_event/*", STICKERS_OF_EVENT_ID);

        //all Public stickers by packs
        matcher.addURI(authority, "all_stickers_by_packs", ALL_STICKERS_BY_PACKs);

        // Photos
        matcher.addURI(authority, "photos", PHOTOS);
        matcher.addURI(authority, "photos/*", PHOTOS_ID);

        // Pending Photos
        matcher.addURI(authority, "pending_photos", PENDING_PHOTOS);
        matcher.addURI(authority, "pending_photos/*", PENDING_PHOTOS_ID);

        // Statuses
        matcher.addURI(authority, "statuses", STATUSES);
        matcher.addURI(authority, "statuses/*", STATUSES_ID);

        // Pending Statuses
        matcher.addURI(authority, "pending_statuses", PENDING_STATUSES);
        matcher.addURI(authority, "pending_statuses/*", PENDING_STATUSES_ID);

        // Comments
        matcher.addURI(authority, "comments", COMMENTS);
        matcher.addURI(authority, "comments/*", COMMENTS_ID);

        // Pending Comments
        matcher.addURI(authority, "pending_comments", PENDING_COMMENTS);
        matcher.addURI(authority, "pending_comments/*", PENDING_COMMENTS_ID);

        // Likes
        matcher.addURI(authority, "likes", LIKES);
        matcher.addURI(authority, "likes/*", LIKES_ID);

        // Pending Likes
        matcher.addURI(authority, "pending_likes", PENDING_LIKES);
        matcher.addURI(authority, "pending_likes/*", PENDING_LIKES_ID);

        // USERS
        matcher.addURI(authority, "users", USERS);
        matcher.addURI(authority, "users/*", USERS_ID);

        // Live Feed
        matcher.addURI(authority, "live_feed", LIVE_FEED);
        // Segments are live_feed, event, E, user and U, so the user id sits at index 4. The
        // observer pattern below keeps the same layout under a different first segment.
        matcher.addURI(authority, "live_feed/event/*/user/*", LIVE_FEED_ID_FOR_USER);
        matcher.addURI(authority, "live_feed_observer/event/*/user/*", LIVE_FEED_ID_FOR_USER_OBSERVER);
        // Segments are single_photo, event, E, item, I, user and U. The AMDContract.SinglePhoto
        // getters pull the three ids out for query().
        matcher.addURI(authority, "single_photo/event/*/item/*/user/*", SINGLE_PHOTO_ID_FOR_USER);

        // Likes of item
        matcher.addURI(authority, "likes_of_item/*", LIKES_OF_ITEM_WITH_USERS);

        // Comments of item
        matcher.addURI(authority, "comments_of_item", COMMENTS_OF_ITEM);

        matcher.addURI(authority, "comments_of_item/*", COMMENTS_OF_ITEM_WITH_USERS);

        // Pending Deletions
        matcher.addURI(authority, "pending_deletions", PENDING_DELETIONS);
        matcher.addURI(authority, "pending_deletions/*", PENDING_DELETIONS_ID);

        // Pending Uploaded Items
        matcher.addURI(authority, "pending_uploaded_items", PENDING_UPLOADED_ITEMS);
        matcher.addURI(authority, "pending_uploaded_items/*", PENDING_UPLOADED_ITEMS_ID);

        // Announcements
        matcher.addURI(authority, "announcements", ANNOUNCEMENTS);
        matcher.addURI(authority, "announcements/*", ANNOUNCEMENTS_ID);

        // Photo Hashtags
        matcher.addURI(authority, "photos_hashtag", PHOTO_HASHTAGS);
        matcher.addURI(authority, "photos_hashtag/*", PHOTO_HASHTAGS_ID);

        // Status Hashtags
        matcher.addURI(authority, "statuses_hashtag", STATUSES_HASHTAGS);
        matcher.addURI(authority, "statuses_hashtag/*", STATUSES_HASHTAGS_ID);

        // Hashtag Feed
        matcher.addURI(authority, "hashtag_feed", HASHTAG_FEED);
        // Segments are hashtag_feed, event, E, user, U, hashtag and H. query() reads the user id
        // at index 4 and the hashtag text at index 6.
        matcher.addURI(authority, "hashtag_feed/event/*/user/*/hashtag/*", HASHTAG_FEED_ID_FOR_USER);
        matcher.addURI(authority, "hashtag_feed_observer/event/*/user/*/hashtag/*", HASHTAG_FEED_ID_FOR_USER_OBSERVER);

        return matcher;
    }

    /**
     * Only constructs the helper and returns true to report a successful start. Each provider call
     * then asks mOpenHelper for a readable or writable database when it runs.
     */
    @Override
    public boolean onCreate() {
        mOpenHelper = new AMDDatabase(getContext());
        return true;
    }

    /**
     * Gets its result in three steps: buildExpandedSelection picks the table, subquery or join for
     * the match code; the caller's selection and arguments are added to that builder; the builder
     * then runs against the readable database. An unmatched URI throws
     * UnsupportedOperationException from buildExpandedSelection before any SQL runs.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {

        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        final int match = sUriMatcher.match(uri);

        // The check is for VERBOSE, but the message is written at DEBUG through AMDLogger. Either
        // way, the string concatenation only happens when verbose logging is enabled for TAG.
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            AMDLogger.LogDebug(Log.DEBUG, TAG, "uri=" + uri + " match=" + match + " proj=" +
                    Arrays.toString(projection) + " selection=" + selection + " args=" +
                    Arrays.toString(selectionArgs) + ")");
        }

        SelectionBuilder builder = buildExpandedSelection(uri, match);
        // Any non-empty value turns DISTINCT on. With ?distinct=1 this is true; with ?distinct= or
        // no parameter at all it is false, because TextUtils.isEmpty treats both null and "" as
        // empty.
        boolean distinct = !TextUtils.isEmpty(uri.getQueryParameter("distinct"));
        Cursor cursor = builder.where(selection, selectionArgs)
                .query(db, distinct, projection, sortOrder, null);
        Context context = getContext();
        // Registers the cursor on the exact request URI, so a later notifyChange on that URI from
        // insert, update or delete can make a loader reload. The step is skipped when getContext()
        // returns null.
        if (null != context) {
            cursor.setNotificationUri(context.getContentResolver(), uri);
        }

        return cursor;
    }

    /**
     * Groups match codes by the MIME type they share. For example, EVENTS, EVENTS_BETWEEN and
     * EVENTS_OBSERVER all return Events.CONTENT_TYPE, while EVENTS_ID, EVENTS_OPT_IN_ID and
     * EVENTS_ID_BETWEEN return its CONTENT_ITEM_TYPE. The contract class supplies the strings
     * themselves.
     */
    @Override
    public String getType(Uri uri) {
        final int match = sUriMatcher.match(uri);

        switch (match) {
            case EVENTS_OBSERVER:
            case EVENTS_BETWEEN:
            case EVENTS:
                return AMDContract.Events.CONTENT_TYPE;
            case EVENTS_ID:
            case EVENTS_OPT_IN_ID:
            case EVENTS_ID_BETWEEN:
                return AMDContract.Events.CONTENT_ITEM_TYPE;

            case STICKER_PACKS_DETAILS:
                return AMDContract.StickerPacksDetails.CONTENT_TYPE;

            case STICKER_PACKS_DETAILS_ID:
                return AMDContract.StickerPacksDetails.CONTENT_ITEM_TYPE;

            case STICKER_PACKS_OF_EVENTS:
                return AMDContract.StickerPacksOfEvents.CONTENT_TYPE;

            case STICKER_PACKS_OF_EVENTS_ID:
                return AMDContract.StickerPacksOfEvents.CONTENT_ITEM_TYPE;

            case STICKERS:
                return AMDContract.Stickers.CONTENT_TYPE;

            case STICKERS_ID:
                return AMDContract.Stickers.CONTENT_ITEM_TYPE;

            case STICKERS_OF_PACKS:
                return AMDContract.StickersOfPacks.CONTENT_TYPE;

            case STICKERS_OF_PACKS_ID:
                return AMDContract.StickersOfPacks.CONTENT_ITEM_TYPE;
            case STICKERS_OF_EVENT_ID:
                return AMDContract.StickersOfEvent.CONTENT_ITEM_TYPE;

            case ALL_STICKERS_BY_PACKs:
                return AMDContract.AllStickersByPacks.CONTENT_ITEM_TYPE;

            case EVENT_ID_PHOTOS:
            case PHOTOS:
                return AMDContract.Photos.CONTENT_TYPE;

            case PHOTOS_ID:
                return AMDContract.Photos.CONTENT_ITEM_TYPE;

            case PENDING_PHOTOS:
                return AMDContract.PendingPhotos.CONTENT_TYPE;
            case PENDING_PHOTOS_ID:
                return AMDContract.PendingPhotos.CONTENT_ITEM_TYPE;

            case EVENT_ID_STATUSES:
            case STATUSES:
                return AMDContract.Statuses.CONTENT_TYPE;

            case STATUSES_ID:
                return AMDContract.Statuses.CONTENT_ITEM_TYPE;

            case PENDING_STATUSES:
                return AMDContract.PendingStatuses.CONTENT_TYPE;
            case PENDING_STATUSES_ID:
                return AMDContract.PendingStatuses.CONTENT_ITEM_TYPE;

            case COMMENTS_OF:
            case COMMENTS:
                return AMDContract.Comments.CONTENT_TYPE;

            case COMMENTS_ID:
                return AMDContract.Comments.CONTENT_ITEM_TYPE;

            case PENDING_COMMENTS:
                return AMDContract.PendingComments.CONTENT_TYPE;
            case PENDING_COMMENTS_ID:
                return AMDContract.PendingComments.CONTENT_ITEM_TYPE;

            case LIKES_OF:
            case LIKES:
                return AMDContract.Likes.CONTENT_TYPE;

            case LIKES_ID:
                return AMDContract.Likes.CONTENT_ITEM_TYPE;

            case PENDING_LIKES:
                return AMDContract.PendingLikes.CONTENT_TYPE;
            case PENDING_LIKES_ID:
                return AMDContract.PendingLikes.CONTENT_ITEM_TYPE;

            case USERS:
                return AMDContract.Users.CONTENT_TYPE;

            case USERS_ID:
                return AMDContract.Users.CONTENT_ITEM_TYPE;

            case LIVE_FEED:
                return AMDContract.LiveFeed.CONTENT_TYPE;
            case LIVE_FEED_ID_FOR_USER:
                return AMDContract.LiveFeed.CONTENT_ITEM_TYPE;
            case LIVE_FEED_ID_FOR_USER_OBSERVER:
                return AMDContract.LiveFeed.CONTENT_ITEM_TYPE;

            case LIKES_OF_ITEM_WITH_USERS:
                return AMDContract.LikesOfItem.CONTENT_ITEM_TYPE;

            case COMMENTS_OF_ITEM:
                return AMDContract.CommentsOfItem.CONTENT_TYPE;

            case COMMENTS_OF_ITEM_WITH_USERS:
                return AMDContract.CommentsOfItem.CONTENT_ITEM_TYPE;

            case SINGLE_PHOTO_ID_FOR_USER:
                return AMDContract.SinglePhoto.CONTENT_TYPE;

            case PENDING_DELETIONS:
                return AMDContract.PendingDeletions.CONTENT_TYPE;
            case PENDING_DELETIONS_ID:
                return AMDContract.PendingDeletions.CONTENT_ITEM_TYPE;

            case PENDING_UPLOADED_ITEMS:
                return AMDContract.PendingUploadedItems.CONTENT_TYPE;
            case PENDING_UPLOADED_ITEMS_ID:
                return AMDContract.PendingUploadedItems.CONTENT_ITEM_TYPE;

            case EVENT_ID_ANNOUNCEMENTS:
                return AMDContract.Announcements.CONTENT_TYPE;
            case ANNOUNCEMENTS:
                return AMDContract.Announcements.CONTENT_TYPE;
            case ANNOUNCEMENTS_ID:
                return AMDContract.Announcements.CONTENT_ITEM_TYPE;

            case PHOTO_HASHTAGS:
                return AMDContract.PhotoHashtags.CONTENT_TYPE;
            case PHOTO_HASHTAGS_ID:
                return AMDContract.PhotoHashtags.CONTENT_ITEM_TYPE;

            case STATUSES_HASHTAGS:
                return AMDContract.StatusHashtags.CONTENT_TYPE;
            case STATUSES_HASHTAGS_ID:
                return AMDContract.StatusHashtags.CONTENT_ITEM_TYPE;

            case HASHTAG_FEED:
                return AMDContract.HashtagFeed.CONTENT_TYPE;
            case HASHTAG_FEED_ID_FOR_USER:
                return AMDContract.HashtagFeed.CONTENT_ITEM_TYPE;
            case HASHTAG_FEED_ID_FOR_USER_OBSERVER:
                return AMDContract.HashtagFeed.CONTENT_ITEM_TYPE;

            // NO_MATCH (-1), and any code without a case above, ends here, so an unknown URI
            // throws rather than returning null.
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /**
     * Writes one row to the table chosen by the match code and returns a URI that AMDContract
     * builds from a value in that row. insertOrThrow throws SQLException when a constraint fails,
     * so the failure reaches the caller, and inside applyBatch it rolls back the whole batch.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);

        boolean syncToNetwork = !AMDContract.hasCallerIsSyncAdapterParameter(uri);

        Uri retUri;

        switch (match) {

            case EVENTS:
                // Works as an upsert keyed on the row's id. The update first replaces any stored
                // event with the same id, and only when that touches 0 rows is a new row inserted.
                // For example, storing event "e1" twice leaves one row: the second call's update
                // returns 1 and skips the insert.
                if(db.updateWithOnConflict("events",  values, "id = ?", new String[]{values.getAsString("id")}, db.CONFLICT_REPLACE) == 0){
                    db.insertOrThrow("events", null, values);
                }
                notifyChange(uri);
                retUri = AMDContract.Events.buildEventUri(values.getAsString("id"));
                break;

            case STICKER_PACKS_DETAILS: {
                db.insertOrThrow("sticker_packs_details", null, values);
                notifyChange(uri);
                retUri = AMDContract.StickerPacksDetails.buildStickerPacksUri(
                        values.getAsString("id"));
                break;
            }

            case STICKER_PACKS_OF_EVENTS: {
                db.insertOrThrow("sticker_packs_of_events", null, values);
                notifyChange(uri);
                // The returned URI carries the row's event_id rather than an id column, since this
                // table links sticker packs to events.
                retUri = AMDContract.StickerPacksOfEvents.buildEventsUri(
                        values.getAsString("event_id"));
                break;
            }

            case STICKERS: {
                db.insertOrThrow("stickers", null, values);
                notifyChange(uri);
                retUri = AMDContract.Stickers.buildStickersUri(
                        values.getAsString("id"));
                break;
            }

            case STICKERS_OF_PACKS: {
                db.insertOrThrow("stickers_of_packs", null, values);
                notifyChange(uri);
                // Keyed by the row's pack_id, like the link table it writes to.
                retUri = AMDContract.StickersOfPacks.buildPackUri(
                        values.getAsString("pack_id"));
                break;
            }

            case PHOTOS: {
                db.insertOrThrow("photos", null, values);
                notifyChange(uri);
                retUri = AMDContract.Photos.buildPhotoUri(
                        values.getAsString("id"));
                break;
            }

            case PENDING_PHOTOS: {
                // Unlike the synced tables above, the pending_* inserts send no change
                // notification, so cursors on these URIs do not hear about the new row.
                db.insertOrThrow("pending_photos", null, values);
                retUri = AMDContract.PendingPhotos.buildPhotoUri(
                        values.getAsString("id"));
                break;
            }

            case STATUSES: {
                db.insertOrThrow("statuses", null, values);
                notifyChange(uri);
                retUri = AMDContract.Statuses.buildStatusUri(
                        values.getAsString("id"));
                break;
            }

            case PENDING_STATUSES: {
                db.insertOrThrow("pending_statuses", null, values);
                retUri = AMDContract.PendingStatuses.buildPendingStatusUri(
                        values.getAsString("id"));
                break;
            }

            case COMMENTS: {
                db.insertOrThrow("comments", null, values);
                notifyChange(uri);
                retUri = AMDContract.Comments.buildCommentUri(
                        values.getAsString("id"));
                break;
            }

            case PENDING_COMMENTS: {
                db.insertOrThrow("pending_comments", null, values);
                retUri = AMDContract.PendingComments.buildPendingCommentUri(
                        values.getAsString("id"));
                break;
            }

            case LIKES: {
                db.insertOrThrow("likes", null, values);
                notifyChange(uri);
                retUri = AMDContract.Likes.buildLikeUri(
                        values.getAsString("id"));
                break;
            }

            case PENDING_LIKES: {
                db.insertOrThrow("pending_likes", null, values);
                retUri = AMDContract.PendingLikes.buildPendingLikeUri(
                        values.getAsString("id"));
                break;
            }

            case USERS: {
                db.insertOrThrow("users", null, values);
                notifyChange(uri);
                retUri = AMDContract.Users.buildUserUri(
                        values.getAsString("id"));
                break;
            }

            case PENDING_DELETIONS: {
                db.insertOrThrow("pending_deletions", null, values);
                retUri = AMDContract.PendingDeletions.buildPendingDeleteUri(
                        values.getAsString("id"));
                break;
            }

            case PENDING_UPLOADED_ITEMS: {
                db.insertOrThrow("pending_uploaded_items", null, values);
                retUri = AMDContract.PendingUploadedItems.buildPendingUploadedItemUri(
                        values.getAsString("id"));
                break;
            }

            case ANNOUNCEMENTS: {
                // The table is named announcement (singular) while the URI path is announcements;
                // both selection builders use the same singular table name.
                db.insertOrThrow("announcement", null, values);
                notifyChange(uri);
                retUri = AMDContract.Announcements.buildAnnouncementUri(
                        values.getAsString("id"));
                break;
            }

            case PHOTO_HASHTAGS: {
                db.insertOrThrow("photos_hashtag", null, values);
                notifyChange(uri);
                retUri = AMDContract.PhotoHashtags.buildPhotoUri(
                        values.getAsString("id"));
                break;
            }

            case STATUSES_HASHTAGS: {
                db.insertOrThrow("statuses_hashtag", null, values);
                notifyChange(uri);
                retUri = AMDContract.StatusHashtags.buildStatusUri(
                        values.getAsString("id"));
                break;
            }

            // Single-key URIs and the derived views (ranges, joins, feeds) have no insert case and
            // throw here.
            default: {
                throw new UnsupportedOperationException("Unknown insert uri: " + uri);
            }
        }

        return retUri;
    }

    /**
     * Has two modes. The bare AMDContract.BASE_CONTENT_URI wipes the whole database and reports 1,
     * however many rows existed. Any other URI goes through buildSimpleSelection, so only plain
     * tables and single-key paths can be deleted from; the query-only forms throw
     * UnsupportedOperationException.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        AMDLogger.LogDebug(Log.VERBOSE, TAG, "delete(uri=" + uri + ")");
        int returnVal;
        if (uri.equals(AMDContract.BASE_CONTENT_URI)) {
            deleteDatabase();
            notifyChange(uri);
            returnVal = 1;
        } else {
            final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            final SelectionBuilder builder = buildSimpleSelection(uri);
            returnVal = builder.where(selection, selectionArgs).delete(db);
            // Sent even when the selection matched 0 rows, so observers may reload after a delete
            // that changed nothing.
            notifyChange(uri);
        }
        return returnVal;
    }

    /**
     * Uses the same selection path as delete: the URI picks the table and any key filter, the
     * caller's selection is added, and the number of changed rows is returned. Only the URIs that
     * buildSimpleSelection knows can be updated.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        AMDLogger.LogDebug(Log.VERBOSE, TAG, "update(uri=" + uri + ", values=" + values.toString() + ")");

        int retVal;
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final SelectionBuilder builder = buildSimpleSelection(uri);
        retVal = builder.where(selection, selectionArgs).update(db, values);

        // The notification is sent whatever the row count, including 0.
        notifyChange(uri);
        return retVal;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode)
            throws FileNotFoundException {
        final int match = sUriMatcher.match(uri);
        switch (match) {

            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    /**
     * Apply the given set of {@link ContentProviderOperation}, executing inside
     * a {@link SQLiteDatabase} transaction. All changes will be rolled back if
     * any single one fails.
     *
     * @see android.content.ContentProvider#applyBatch
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            // Each operation calls back into this provider's insert, update or delete. Those calls
            // get their database from the same mOpenHelper, so their writes run inside this
            // transaction as long as the helper returns the same open database. Passing results
            // and i lets an operation use back-references to results earlier in the array, such as
            // the URI returned by a previous insert.
            for (int i = 0; i < numOperations; i++) {
                results[i] = operations.get(i).apply(this, results, i);
            }
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes the entire database.
     */
    private void deleteDatabase() {
        // The helper is closed before AMDDatabase removes the file, so no open handle is left on
        // it. A new AMDDatabase then takes the field's place, and later calls obtain their
        // database from that new helper.
        mOpenHelper.close();
        Context context = getContext();
        AMDDatabase.deleteDatabase(context);
        mOpenHelper = new AMDDatabase(getContext());
    }

    /**
     * Build a simple {@link SelectionBuilder} to match the requested
     * {@link Uri}. Used by {@link #update} and {@link #delete}.
     */
    private SelectionBuilder buildSimpleSelection(Uri uri) {
        // Returns a table plus at most one equality filter, with the key read from the URI by an
        // AMDContract getter and bound as an argument rather than written into the SQL. The
        // ranges, joins and feeds that query() supports are absent here, so update and delete
        // reject them.
        final SelectionBuilder builder = new SelectionBuilder();
        final int match = sUriMatcher.match(uri);

        switch (match) {

            case EVENTS: {
                return builder.table("events");
            }

            case EVENTS_ID: {
                final String id = AMDContract.Events.getEventId(uri);
                return builder.table("events")
                        .where("id=?", id);
            }

            // Looks the event up by its opt_in_token column instead of id. For example,
            // events/optInId/T affects the events whose opt_in_token equals T.
            case EVENTS_OPT_IN_ID: {
                final String optInId = AMDContract.Events.getEventOptInTokenId(uri);
                return builder.table("events")
                        .where("opt_in_token=?", optInId);
            }

            // The three event child paths act on the child table, not on events. Deleting
            // events/E/photos removes every photo whose event_id is E and leaves the event row
            // itself in place.
            case EVENT_ID_PHOTOS: {
                final String id = AMDContract.Events.getEventId(uri);
                return builder.table("photos")
                        .where("event_id=?", id);
            }

            case EVENT_ID_STATUSES: {
                final String id = AMDContract.Events.getEventId(uri);
                return builder.table("statuses")
                        .where("event_id=?", id);
            }

            case EVENT_ID_ANNOUNCEMENTS: {
                final String id = AMDContract.Events.getEventId(uri);
                return builder.table("announcement")
                        .where("event_id=?", id);
            }

            case STICKER_PACKS_DETAILS: {
                return builder.table("sticker_packs_details");
            }

            case STICKER_PACKS_DETAILS_ID: {
                final String id = AMDContract.StickerPacksDetails.getStickerPackId(uri);
                return builder.table("sticker_packs_details")
                        .where("id=?", id);
            }

            case STICKER_PACKS_OF_EVENTS: {
                return builder.table("sticker_packs_of_events");
            }

            // Filters on event_id, so one URI covers every pack link of that event. A delete here
            // removes all of those links at once.
            case STICKER_PACKS_OF_EVENTS_ID: {
                final String id = AMDContract.StickerPacksOfEvents.getEventId(uri);
                return builder.table("sticker_packs_of_events")
                        .where("event_id=?", id);
            }

            case STICKERS: {return builder.table("stickers");}

            case STICKERS_ID: {
                final String id = AMDContract.Stickers.getStickerId(uri);
                return builder.table("stickers")
                        .where("id=?", id);
            }

            case STICKERS_OF_PACKS: {
                return builder.table("stickers_of_packs");
            }

            // Filters on pack_id, so one URI covers every sticker link of that pack rather than a
            // single row.
            case STICKERS_OF_PACKS_ID: {
                final String id = AMDContract.StickersOfPacks.getPackId(uri);
                return builder.table("stickers_of_packs")
                        .where("pack_id=?", id);
            }

            case PHOTOS: {return builder.table("photos");}

            case PHOTOS_ID: {
                final String id = AMDContract.Photos.getPhotoId(uri);
                return builder.table("photos")
                        .where("id=?", id);
            }

            case PENDING_PHOTOS: {return builder.table("pending_photos");}

            case PENDING_PHOTOS_ID: {
                final String id = AMDContract.PendingPhotos.getPendingPhotoId(uri);
                return builder.table("pending_photos")
                        .where("id=?", id);
            }

            case STATUSES: {return builder.table("statuses");}

            case STATUSES_ID: {
                final String id = AMDContract.Statuses.getStatusId(uri);
                return builder.table("statuses")
                        .where("id=?", id);
            }

            case PENDING_STATUSES: {return builder.table("pending_statuses");}

            case PENDING_STATUSES_ID: {
                final String id = AMDContract.PendingStatuses.getPendingStatusId(uri);
                return builder.table("pending_statuses")
                        .where("id=?", id);
            }

            case COMMENTS: {return builder.table("comments");}

            case COMMENTS_ID: {
                final String id = AMDContract.Comments.getCommentId(uri);
                return builder.table("comments")
                        .where("id=?", id);
            }

            case PENDING_COMMENTS: {return builder.table("pending_comments");}

            case PENDING_COMMENTS_ID: {
                final String id = AMDContract.PendingComments.getPendingCommentId(uri);
                return builder.table("pending_comments")
                        .where("id=?", id);
            }

            case LIKES: {return builder.table("likes");}

            case LIKES_ID: {
                final String id = AMDContract.Likes.getLikeId(uri);
                return builder.table("likes")
                        .where("id=?", id);
            }

            case PENDING_LIKES: {return builder.table("pending_likes");}

            case PENDING_LIKES_ID: {
                final String id = AMDContract.PendingLikes.getPendingLikeId(uri);
                return builder.table("pending_likes")
                        .where("id=?", id);
            }

            case USERS: {return builder.table("users");}

            case USERS_ID: {
                final String id = AMDContract.Users.getUserId(uri);
                return builder.table("users")
                        .where("id=?", id);
            }

            case PENDING_DELETIONS: {return builder.table("pending_deletions");}

            case PENDING_DELETIONS_ID: {
                final String id = AMDContract.PendingDeletions.getPendingDeleteId(uri);
                return builder.table("pending_deletions")
                        .where("id=?", id);
            }

            case PENDING_UPLOADED_ITEMS: {
                return builder.table("pending_uploaded_items");
            }

            case PENDING_UPLOADED_ITEMS_ID: {
                // Takes the key straight from the last path segment instead of through an
                // AMDContract getter. For example, pending_uploaded_items/abc gives id "abc".
                return builder.table("pending_uploaded_items")
                        .where("id=?", uri.getLastPathSegment());
            }

            case ANNOUNCEMENTS: {return builder.table("announcement");}
            case ANNOUNCEMENTS_ID: {
                final String id = AMDContract.Announcements.getAnnouncementId(uri);
                return builder.table("announcement")
                        .where("id=?", id);
            }

            case PHOTO_HASHTAGS: {return builder.table("photos_hashtag");}
            case PHOTO_HASHTAGS_ID: {
                final String id = AMDContract.PhotoHashtags.getPhotoId(uri);
                return builder.table("photos_hashtag")
                        .where("id=?", id);
            }

            case STATUSES_HASHTAGS: {return builder.table("statuses_hashtag");}
            case STATUSES_HASHTAGS_ID: {
                final String id = AMDContract.StatusHashtags.getStatusId(uri);
                return builder.table("statuses_hashtag")
                        .where("id=?", id);
            }

            // For an unmatched URI the code is -1, so the message reads "Unknown uri for -1: "
            // followed by the URI.
            default: {
                throw new UnsupportedOperationException("Unknown uri for " + match + ": " + uri);
            }
        }
    }

    /**
     * Used by query() alone, with the match code already computed by the caller. Besides most of
     * the single-table cases of buildSimpleSelection, it builds read-only sources: start_at
     * ranges, subquery and join tables, and the feed expressions from AMDDatabase.Tables, whose
     * "?" placeholders are bound through the extra arguments to table().
     */
    private SelectionBuilder buildExpandedSelection(Uri uri, int match) {
        final SelectionBuilder builder = new SelectionBuilder();
        switch (match) {

            case EVENTS:
            case EVENTS_OBSERVER: {
                return builder.table("events");
            }

            case EVENTS_ID: {
                final String id = AMDContract.Events.getEventId(uri);
                return builder.table("events")
                        .where("id=?", id);
            }
            case EVENTS_OPT_IN_ID: {
                final String optInId = AMDContract.Events.getEventOptInTokenId(uri);
                return builder.table("events")
                        .where("opt_in_token=?", optInId);
            }

            // For events/between/1000/2000 the segments are [events, between, 1000, 2000], so
            // index 2 gives "1000" and index 3 gives "2000". Both bounds are inclusive, and the
            // two where calls accumulate on the same builder.
            case EVENTS_BETWEEN: {
                final List<String> segments = uri.getPathSegments();
                final String start_time = segments.get(2);
                final String end_time = segments.get(3);
                return builder.table("events")
                        .where("start_at>=?", start_time)
                        .where("start_at<=?", end_time);
            }

            // The id shifts the range values one place to the right compared with EVENTS_BETWEEN.
            // For events/E/between/S/T, index 3 is S and index 4 is T, and all three conditions
            // apply together.
            case EVENTS_ID_BETWEEN: {
                final String id = AMDContract.Events.getEventId(uri);
                final List<String> segments = uri.getPathSegments();
                final String start_time = segments.get(3);
                final String end_time = segments.get(4);
                return builder.table("events")
                        .where("id=?", id)
                        .where("start_at>=?", start_time)
                        .where("start_at<=?", end_time);
            }

            case EVENT_ID_PHOTOS: {
                final String id = AMDContract.Events.getEventId(uri);
                return builder.table("photos")
                        .where("event_id=?", id);
            }

            case EVENT_ID_STATUSES: {
                final String id = AMDContract.Events.getEventId(uri);
                return builder.table("statuses")
                        .where("event_id=?", id);
            }

            case EVENT_ID_ANNOUNCEMENTS: {
                final String id = AMDContract.Events.getEventId(uri);
                return builder.table("announcement")
                        .where("event_id=?", id);
            }


            case STICKER_PACKS_DETAILS: {
                return builder.table("sticker_packs_details");
            }

            case STICKER_PACKS_DETAILS_ID: {
                final String id = AMDContract.StickerPacksDetails.getStickerPackId(uri);
                return builder.table("sticker_packs_details")
                        .where("id=?", id);
            }

            case STICKER_PACKS_OF_EVENTS: {
                return builder.table("sticker_packs_of_events");
            }

            case STICKER_PACKS_OF_EVENTS_ID: {
                final String id = AMDContract.StickerPacksOfEvents.getEventId(uri);
                return builder.table("sticker_packs_of_events")
                        .where("event_id=?", id);
            }

            case STICKERS: {
                return builder.table("stickers");
            }

            case STICKERS_ID: {
                final String id = AMDContract.Stickers.getStickerId(uri);
                return builder.table("stickers")
                        .where("id=?", id);
            }

            case STICKERS_OF_PACKS: {
                return builder.table("stickers_of_packs");
            }

            case STICKERS_OF_PACKS_ID: {
                final String id = AMDContract.StickersOfPacks.getPackId(uri);
                return builder.table("stickers_of_packs")
                        .where("pack_id=?", id);
            }

            case STICKERS_OF_EVENT_ID: {
                final String event_id = AMDContract.StickersOfEvent.getEventId(uri);
                // The table is a parenthesised subquery that joins an event's sticker packs to
                // their pack links and on to the stickers. Its single "?" is bound to event_id
                // through table()'s extra argument, so the caller's selection and arguments work
                // on the subquery's result columns.
                return builder.table("(select * from "
                        + "sticker_packs_of_events" + "   "
                        + "INNER JOIN " + "stickers_of_packs" + "    "
                        + "ON " + "sticker_packs_of_events.pack_id = stickers_of_packs.pack_id"
                        + "   " + "INNER JOIN "
                        + "stickers" + "     "
                        + "ON " + "stickers_of_packs.sticker_id = stickers.id"
                        + " where "
                        + "sticker_packs_of_events" + "."
                        + "event_id"
                        + " = ?)", event_id);
            }
            // group_concat joins each group's thumbnails with SQLite's default comma separator. A
            // pack whose stickers have thumbnails a.png and b.png yields urls "a.png,b.png". The
            // public = 1 test sits in the join condition, so private packs produce no row, and
            // stickers._id, taken from one of the group's rows, gives each row the _id column that
            // Android's CursorAdapter needs.
            case ALL_STICKERS_BY_PACKs: {
                // One row per public pack, with the thumbnails of its stickers joined into "urls"
                return builder
                        .table("(select stickers._id, sticker_packs_details.id, sticker_packs_details.name, "
                                + "group_concat(stickers.thumbnail) AS urls from sticker_packs_details   "
                                + "INNER JOIN stickers_of_packs    "
                                + "ON sticker_packs_details.id = stickers_of_packs.pack_id and sticker_packs_details.public = 1  "
                                + "INNER JOIN stickers     "
                                + "ON stickers_of_packs.sticker_id = stickers.id GROUP BY sticker_packs_details.id)");
            }

            case PHOTOS: {return builder.table("photos");}

            case PHOTOS_ID: {
                final String id = AMDContract.Photos.getPhotoId(uri);
                return builder.table("photos")
                        .where("id=?", id);
            }

            case PENDING_PHOTOS: {return builder.table("pending_photos");}

            case PENDING_PHOTOS_ID: {
                final String id = AMDContract.PendingPhotos.getPendingPhotoId(uri);
                return builder.table("pending_photos")
                        .where("id=?", id);
            }

            case STATUSES: {return builder.table("statuses");}

            case STATUSES_ID: {
                final String id = AMDContract.Statuses.getStatusId(uri);
                return builder.table("statuses")
                        .where("id=?", id);
            }

            case PENDING_STATUSES: {return builder.table("pending_statuses");}

            case PENDING_STATUSES_ID: {
                final String id = AMDContract.PendingStatuses.getPendingStatusId(uri);
                return builder.table("pending_statuses")
                        .where("id=?", id);
            }

            case COMMENTS: {return builder.table("comments");}

            case COMMENTS_ID: {
                final String id = AMDContract.Comments.getCommentId(uri);
                return builder.table("comments")
                        .where("id=?", id);
            }

            case COMMENTS_OF: {
                final List<String> segments = uri.getPathSegments();
                final String subject_id = segments.get(2);
                return builder.table("comments")
                        .where("subject=?", subject_id);
            }

            case PENDING_COMMENTS: {return builder.table("pending_comments");}

            case PENDING_COMMENTS_ID: {
                final String id = AMDContract.PendingComments.getPendingCommentId(uri);
                return builder.table("pending_comments")
                        .where("id=?", id);
            }

            case LIKES: {return builder.table("likes");}

            case LIKES_ID: {
                final String id = AMDContract.Likes.getLikeId(uri);
                return builder.table("likes")
                        .where("id=?", id);
            }

            case LIKES_OF: {
                final List<String> segments = uri.getPathSegments();
                final String subject_id = segments.get(2);
                return builder.table("likes")
                        .where("subject=?", subject_id);
            }

            case PENDING_LIKES: {return builder.table("pending_likes");}

            case PENDING_LIKES_ID: {
                final String id = AMDContract.PendingLikes.getPendingLikeId(uri);
                return builder.table("pending_likes")
                        .where("id=?", id);
            }

            case USERS: {return builder.table("users");}

            case USERS_ID: {
                final String user_id = AMDContract.Users.getUserId(uri);
                return builder.table("users")
                        .where("id=?", user_id);
            }

            // Both the plain and the observer live-feed URIs build the same source; they differ
            // only in the URI the cursor is registered on. The arguments fill the "?" marks of
            // AMDDatabase.Tables.LIVE_FEED in order, as user, event, user, event, so that
            // expression's placeholders must keep this order. For live_feed/event/E/user/U the
            // values bound are U, E, U, E.
            case LIVE_FEED_ID_FOR_USER:
            case LIVE_FEED_ID_FOR_USER_OBSERVER: {
                final String event_id = AMDContract.LiveFeed.getEventId(uri);
                final String user_id = uri.getPathSegments().get(4);
                return builder.table(AMDDatabase.Tables.LIVE_FEED, user_id, event_id, user_id, event_id);
            }

            // Binds six arguments in the order user, event, item repeated twice. The
            // AMDDatabase.Tables.SINGLE_PHOTO expression must keep its placeholders in that same
            // order.
            case SINGLE_PHOTO_ID_FOR_USER: {
                final String event_id = AMDContract.SinglePhoto.getEventId(uri);
                final String item_id = AMDContract.SinglePhoto.getItemId(uri);
                final String user_id = AMDContract.SinglePhoto.getUserId(uri);
                return builder.table(AMDDatabase.Tables.SINGLE_PHOTO, user_id, event_id, item_id, user_id, event_id, item_id);
            }

            // Joins likes to the liking user and keeps only rows for the item whose soft_deleted
            // is 0. The itemId fills the one "?" inside the table text. Both tables have an id
            // column, since the join compares likes.user with users.id, so the mapToTable calls
            // tie each projected name to the table it is read from; name comes from users and
            // every other mapped column comes from likes.
            case LIKES_OF_ITEM_WITH_USERS: {
                final String itemId = AMDContract.LikesOfItem.getItemId(uri);
                return builder.table("likes"
                        + " inner join " + "users" + " on ("
                        + "likes" + "." + "user" + " = "
                        + "users" + "." + "id" + ") where "
                        + "likes" + "." + "subject" + " = ? and "
                        + "likes" + "." + "soft_deleted" + " = 0", itemId)
                        .mapToTable("_id", "likes")
                        .mapToTable("id", "likes")
                        .mapToTable("subject", "likes")
                        .mapToTable("user", "likes")
                        .mapToTable("created_at", "likes")
                        .mapToTable("name", "users");

            }

            // Same shape as the likes join, but with no soft_deleted condition, so every comment
            // on the item is returned along with its author's name from users.
            case COMMENTS_OF_ITEM_WITH_USERS: {
                final String itemId = AMDContract.CommentsOfItem.getItemId(uri);
                return builder.table("comments"
                        + " inner join " + "users" + " on ("
                        + "comments" + "." + "user" + " = "
                        + "users" + "." + "id" + ") where "
                        + "comments" + "." + "subject" + " = ?", itemId)
                        .mapToTable("_id", "comments")
                        .mapToTable("id", "comments")
                        .mapToTable("subject", "comments")
                        .mapToTable("user", "comments")
                        .mapToTable("text", "comments")
                        .mapToTable("name", "users")
                        .mapToTable("created_at", "comments");

            }

            case PENDING_DELETIONS: {return builder.table("pending_deletions");}

            case PENDING_DELETIONS_ID: {
                final String id = AMDContract.PendingDeletions.getPendingDeleteId(uri);
                return builder.table("pending_deletions")
                        .where("id=?", id);
            }

            case PENDING_UPLOADED_ITEMS: {
                return builder.table("pending_uploaded_items");
            }
            case ANNOUNCEMENTS: {return builder.table("announcement");}
            case ANNOUNCEMENTS_ID: {
                final String id = AMDContract.Announcements.getAnnouncementId(uri);
                return builder.table("announcement")
                        .where("id=?", id);
            }
            case PHOTO_HASHTAGS: {return builder.table("photos_hashtag");}
            case PHOTO_HASHTAGS_ID: {
                final String id = AMDContract.PhotoHashtags.getPhotoId(uri);
                return builder.table("photos_hashtag")
                        .where("id=?", id);
            }
            case STATUSES_HASHTAGS: {return builder.table("statuses_hashtag");}
            case STATUSES_HASHTAGS_ID: {
                final String id = AMDContract.StatusHashtags.getStatusId(uri);
                return builder.table("statuses_hashtag")
                        .where("id=?", id);
            }
            // For hashtag_feed/event/E/user/U/hashtag/H, the values bound are U, E, U, E, H,
            // filling the "?" marks of AMDDatabase.Tables.HASHTAG_FEED in that order. The observer
            // URI shares the layout and the result.
            case HASHTAG_FEED_ID_FOR_USER:
            case HASHTAG_FEED_ID_FOR_USER_OBSERVER: {
                final String event_id = AMDContract.HashtagFeed.getEventId(uri);
                final String user_id = uri.getPathSegments().get(4);
                final String search_string = uri.getPathSegments().get(6);
                return builder.table(AMDDatabase.Tables.HASHTAG_FEED, user_id, event_id, user_id, event_id, search_string);
            }

            // Codes without a case here, such as LIVE_FEED, HASHTAG_FEED, COMMENTS_OF_ITEM and
            // PENDING_UPLOADED_ITEMS_ID, throw on query.
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }


    /**
     * Notifies listeners that the contents of the given {@link Uri} have changed.
     */
    private void notifyChange(Uri uri) {
        // Passing null as the observer means no registered observer is left out of the
        // notification.
        Context context = getContext();
        context.getContentResolver().notifyChange(uri, null);
    }

    /**
     * Builds a placeholder list for an SQL IN clause with one "?" per value. A size of 3 gives
     * "(?,?,?)", a size of 1 gives "(?)", and 0 or a negative size gives "()".
     */
    private String makeQuestionMarkTuple(int size) {
        if (size < 1) {
            return "()";
        }

        StringBuilder sb = new StringBuilder();
        sb.append("(?");

        for (int i = 1; i < size; ++i) {
            sb.append(",?");
        }

        sb.append(")");

        return sb.toString();
    }

}
