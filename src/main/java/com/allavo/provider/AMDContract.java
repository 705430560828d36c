package com.allavo.provider;

import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.allavo.util.ParserUtils;

/**
 * Central contract for the "com.allavo" content provider. Every URI here is the base URI plus
 * one fixed first segment, optionally followed by ids or keyword segments. The get…Id helpers read
 * fixed positions, so builders and getters must keep the same segment layout.
 */
public class AMDContract {
    /**
     * Every CONTENT_URI below is derived from this authority through BASE_CONTENT_URI when the
     * class initialises, so changing it moves every URI at once.
     */
    public static final String CONTENT_AUTHORITY = "com.allavo";

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * Only the parameter name is held here; no method in this class sets or reads it.
     */
    public static final String QUERY_PARAMETER_DISTINCT =
            "distinct";

    /**
     * The private path names are reachable only inside this class, so outside code gets these URIs
     * only through the matching class's CONTENT_URI or the Events directory builders.
     */
    private static final String PATH_ALL_STICKERS_BY_PACKS = "all_stickers_by_packs";
    public static final String PATH_ANNOUNCEMENTS = "announcements";
    private static final String PATH_COMMENTS = "comments";
    public static final String PATH_COMMENTS_OF_ITEM = "comments_of_item";
    public static final String PATH_EVENTS = "events";
    public static final String PATH_EVENTS_OBSERVER = "events_observer";
    public static final String PATH_HASHTAG_FEED = "hashtag_feed";
    public static final String PATH_HASHTAG_FEED_OBSERVER = "hashtag_feed_observer";
    private static final String PATH_LIKES = "likes";
    public static final String PATH_LIKES_OF_ITEM = "likes_of_item";
    public static final String PATH_LIVE_FEED = "live_feed";
    public static final String PATH_LIVE_FEED_OBSERVER = "live_feed_observer";
    public static final String PATH_PENDING_COMMENTS = "pending_comments";
    public static final String PATH_PENDING_DELETIONS = "pending_deletions";
    public static final String PATH_PENDING_LIKES = "pending_likes";
    public static final String PATH_PENDING_PHOTOS = "pending_photos";
    public static final String PATH_PENDING_STATUSES = "pending_statuses";
    public static final String PATH_PENDING_UPLOADED_ITEMS = "pending_uploaded_items";
    private static final String PATH_PHOTOS = "photos";
    private static final String PATH_PHOTOS_HASHTAG = "photos_hashtag";
    public static final String PATH_SINGLE_PHOTO = "single_photo";
    private static final String PATH_STATUSES = "statuses";
    private static final String PATH_STATUSES_HASHTAG = "statuses_hashtag";
    private static final String PATH_STICKERS = "stickers";
    private static final String PATH_STICKERS_OF_EVENT = "stickers_of_event";
    private static final String PATH_STICKERS_OF_PACKS = "stickers_of_packs";
    private static final String PATH_STICKER_PACKS_DETAILS = "stickers_packs_details";
    private static final String PATH_STICKER_PACKS_OF_EVENTS = "stickers_packs_of_events";
    private static final String PATH_USERS = "users";

    /**
     * Holds exactly two of the path constants, events and stickers; every other first segment is
     * absent from this array.
     */
    public static final String[] TOP_LEVEL_PATHS = {
            PATH_EVENTS,
            PATH_STICKERS
    };

    /**
     * Uri is immutable, so the argument is untouched and a new Uri comes back.
     * appendQueryParameter keeps any parameters already present, so calling this twice adds a
     * second caller_is_syncadapter entry.
     */
    public static Uri addCallerIsSyncAdapterParameter(Uri uri) {
        return uri.buildUpon().appendQueryParameter(
                "caller_is_syncadapter", "true").build();
    }

    /**
     * Only the exact lowercase value "true" counts, so "TRUE" or "1" gives false. A missing
     * parameter makes getQueryParameter return null, and TextUtils.equals then returns false
     * instead of throwing.
     */
    public static boolean hasCallerIsSyncAdapterParameter(Uri uri) {
        return TextUtils.equals("true", uri.getQueryParameter(
                "caller_is_syncadapter"));
    }

    /**
     * Appends exactly one segment, and appendPath encodes it. A name containing "/" therefore
     * stays a single encoded segment instead of becoming two.
     */
    static Uri createUri(String uri){
        return BASE_CONTENT_URI.buildUpon().appendPath(uri).build();
    }

    /**
     * Directory MIME type, e.g. "user" becomes "vnd.android.cursor.dir/vnd.allavo.user".
     */
    static String stitchContentTypePrefix(String uri){
        return String.format("vnd.android.cursor.dir/vnd.allavo.%s", uri);
    }

    /**
     * Single-row MIME type, e.g. "user" becomes "vnd.android.cursor.item/vnd.allavo.user".
     */
    static String stitchContentItemTypePrefix(String uri){
        return String.format("vnd.android.cursor.item/vnd.allavo.%s", uri);
    }

    /**
     * The only class here that mixes this in is Users. Its USER_ID is "id", while the USER_ID in
     * UsersLiveFeedColumns is "uid", so no class sees two USER_ID constants.
     */
    interface UsersColumns{
        String USER_CREATED_AT = "created_at";
        String USER_EMAIL = "email";
        String USER_ID = "id";
        String USER_NAME = "name";
        String USER_IS_USING_PLACE_HOLDER = "is_placeholder";
    }

    /**
     * This is different from UsersColumns as it's potentially
     * built in the context of likes/comments/statuses
     */
    interface UsersLiveFeedColumns{
        /**
         * Named "uid", not "id", so classes that also inherit EntityColumns.ENTITY_ID ("id") get
         * two constants naming two different columns.
         */
        String USER_ID = "uid";
        String USER_NAME = "name";
        String USER_IS_USING_PLACE_HOLDER = "is_placeholder";
        String ITEM_LIKED_BY_USER = "liked_by_user";
    }

    /**
     * Several values repeat elsewhere: EVENT_ID is "id" like ENTITY_ID and STICKER_ID, and
     * EVENT_ORIGINAL_PHOTO_URL is "original" like the sticker, photo and feed URL columns. In
     * StickersOfEvent, which mixes in both this interface and StickersColumns, EVENT_ID and
     * STICKER_ID name the same column string.
     */
    interface EventsColumns{
        String EVENT_CREATOR_ID = "creator_id";
        String EVENT_OPT_IN_TOKEN = "opt_in_token";
        String EVENT_CONTENT_CHANNELS = "content_channels";
        String EVENT_TIMEZONE = "timezone";
        String EVENT_SHORT_URL = "short_url";
        String EVENT_ID = "id";
        String EVENT_TITLE = "title";
        String EVENT_ORIGINAL_PHOTO_URL = "original";
        String EVENT_PERMISSIONS = "permissions";
        String EVENT_PLAN_ID = "plan_id";
        String EVENT_QR_URL = "qr_url";
        String EVENT_DESIGN_ID = "design_id";
        String EVENT_START_AT = "start_at";
        String EVENT_END_AT = "end_at";
        String EVENT_POLLING_DELAY = "polling_delay";
        String EVENT_IS_PLACEHOLDER = "is_placeholder";
        /**
         * These integer variants sit beside start_at and end_at. Events.DEFAULT_SORT orders by the
         * plain columns, not by these.
         */
        String EVENT_START_AT_INT = "start_at_int";
        String EVENT_END_AT_INT = "end_at_int";
        String EVENT_DESCRIPTION = "description";
    }

    interface StickersColumns{
        String STICKER_ID = "id";
        String STICKER_ORIGINAL = "original";
        String STICKER_THUMBNAIL = "thumbnail";
    }

    /**
     * Here PACK_ID is "id", unlike the "pack_id" value used by the two pack-link interfaces below.
     */
    interface AllStickersByPacksColumns{
        String PACK_ID = "id";
        String PACK_NAME = "name";
        String STICKER_URLS = "urls";
    }

    /**
     * StickersOfEvent implements both this interface and StickerPacksOfEventsColumns, which each
     * declare PACK_ID. By Java's rules StickersOfEvent.PACK_ID is then an ambiguous reference that
     * fails to compile, so callers must qualify it with the interface name, even though both
     * values are "pack_id".
     */
    interface StickersOfPacksColumns{
        String PACK_ID = "pack_id";
        String PACK_STICKER_ID = "sticker_id";
    }

    interface StickerPacksOfEventsColumns{
        String PACK_ID = "pack_id";
    }

    /**
     * Mixed into EventEntity, so every class below EventEntity, including all PendingEventEntity
     * subclasses, carries ENTITY_EVENT_ID.
     */
    interface EventEntityColumns{
        String ENTITY_EVENT_ID = "event_id";
    }

    interface StickerPacksDetailsColumns{
        String PACK_ID = "id";
        String PACK_NAME = "name";
        String PACK_IS_PUBLIC = "public";
    }

    /**
     * Implemented by BaseStatuses, BasePhotos, Comments, Likes and LikesOfItem, and, through
     * inheritance, by CommentsOfItem.
     */
    interface SoftDeletedColumns{
        String ENTITY_SOFT_DELETED = "soft_deleted";
    }


    /**
     * Reaches every subclass of Entity. ENTITY_CREATED_AT is the column the feed, like and comment
     * DEFAULT_SORT strings are built from.
     */
    interface EntityColumns{
        String ENTITY_ID = "id";
        String ENTITY_CREATED_AT = "created_at";
    }

    /**
     * ANNOUNCEMENT_NOTIFICATION_ID has the same value, "notification_id", as
     * BasePendingColumns.PENDING_NOTIFICATION_ID.
     */
    interface AnnouncementColumns{
        String ANNOUNCEMENT_NOTIFICATION_ID = "notification_id";
        String ANNOUNCEMENT_CONTENT = "content";
        String ANNOUNCEMENT_READ = "read";
    }

    interface PhotosColumns{
        String PHOTO_URL_ORIGINAL = "original";
        String PHOTO_URL_FEED = "feed";
        String PHOTO_URL_THUMBNAIL = "thumbnail";
        String PHOTO_URL_GALLERY = "gallery";
        String PHOTO_CAPTION = "caption";

    }

    interface TextColumns{
        String ENTITY_TEXT = "text";
    }

    interface CreatorsColumns{
        String ENTITY_CREATOR = "creator";
    }

    /**
     * COMMENT_SUBJECT and COMMENT_USER use the same strings as LIKE_SUBJECT and LIKE_USER in
     * LikesColumns, so both tables share the subject/user column pair.
     */
    interface CommentsColumns{
        String COMMENT_SUBJECT = "subject";
        String COMMENT_USER = "user";

    }

    /**
     * ITEM_TYPE has the same value, "type", as TypeColumns.ENTITY_TYPE. No class here mixes in
     * both interfaces.
     */
    interface LiveFeedColumns{
        String ITEM_COMMENT_COUNT = "comment_count";
        String ITEM_LIKE_COUNT = "like_count";
        String ITEM_FEED_URL = "feed";
        String ITEM_ORIGINAL_URL = "original";
        String ITEM_GALLERY_URL = "gallery";
        String ITEM_TYPE = "type";
    }

    interface LikesColumns{
        String LIKE_SUBJECT = "subject";
        String LIKE_USER = "user";
    }

    interface TypeColumns{
        String ENTITY_TYPE = "type";
    }

    /**
     * Mixed into PendingEventEntity, so every Pending… class except PendingUploadedItems inherits
     * upload_status, notification_id and lut.
     */
    interface BasePendingColumns{
        String PENDING_UPLOAD_STATUS = "upload_status";
        String PENDING_NOTIFICATION_ID = "notification_id";
        String PENDING_LUT = "lut";
    }

    interface PendingPhotosColumns{
        String PENDING_PHOTO_FILENAME = "filename";
        String PENDING_PHOTO_CAPTION = "caption";
    }

    interface PendingDeletionColumns{
        String PENDING_DELETION_ENTITY_ACTION = "entity_action";
        String PENDING_DELETION_ENTITY_TYPE = "entity_type";
    }

    /**
     * PendingUploadedItems does not extend Entity. Apart from BaseColumns._ID this is therefore
     * its only id constant.
     */
    interface PendingUploadedItemsColumns{
        String PENDING_UPLOADED_ID = "id";
    }


    /**
     * DEFAULT_SORT spells out "created_at" as a literal rather than building it from
     * USER_CREATED_AT, so the two strings change independently.
     */
    public static class Users implements UsersColumns, BaseColumns{
        public static final String DEFAULT_SORT = "created_at ASC";
        public static final String USER = "user";
        public static final Uri CONTENT_URI = createUri(PATH_USERS);
        public static final String CONTENT_TYPE = stitchContentTypePrefix(USER);
        public static final String CONTENT_ITEM_TYPE = stitchContentItemTypePrefix(USER);

        public static Uri buildUserUri(String userId){
            return CONTENT_URI.buildUpon().appendPath(userId).build();
        }

        /**
         * Index 1 is the segment after "users". On the bare CONTENT_URI the list has one element,
         * and get(1) throws IndexOutOfBoundsException.
         */
        public static String getUserId(Uri uri){
            return uri.getPathSegments().get(1);
        }
    }

    public static class Events implements EventsColumns, BaseColumns{
        public static final String EVENT = "event";
        public static final Uri CONTENT_URI = createUri(PATH_EVENTS);
        /**
         * Uses its own first segment, events_observer, so it never matches URIs built from
         * CONTENT_URI. No builder in Events appends to it.
         */
        public static final Uri CONTENT_OBSERVER_URI = createUri(PATH_EVENTS_OBSERVER);
        public static final String CONTENT_TYPE = stitchContentTypePrefix(EVENT);
        public static final String CONTENT_ITEM_TYPE = stitchContentItemTypePrefix(EVENT);
        /**
         * Expands to "start_at ASC, end_at ASC": events with equal start_at are ordered by end_at.
         */
        public static final String DEFAULT_SORT = EVENT_START_AT + " ASC, " + EVENT_END_AT + " ASC";

        public static Uri buildEventUri(String eventId){
            return CONTENT_URI.buildUpon().appendPath(eventId).build();
        }

        /**
         * Gives events/optInId/<token>, with the literal "optInId" at index 1. getEventId on such
         * a URI returns "optInId", and the token has to be read with getEventOptInTokenId.
         */
        public static Uri buildEventTokenUri(String optInId){
            return CONTENT_URI.buildUpon().appendPath("optInId").appendPath(optInId).build();
        }

        /**
         * Gives events/<eventId>/between/<start>/<end>, indexes 0 to 4, with start and end as
         * decimal longs from String.valueOf. getEventId still finds the id at index 1, but no
         * getter here reads indexes 3 and 4.
         */
        public static Uri buildEventsBetweenUri(String eventId, long start, long end){
            return CONTENT_URI.buildUpon().appendPath(eventId)
                    .appendPath("between")
                    .appendPath(String.valueOf(start))
                    .appendPath(String.valueOf(end)).build();
        }

        public static String getEventId(Uri uri){
            return uri.getPathSegments().get(1);
        }

        /**
         * Valid only for the layout from buildEventTokenUri. On a two-segment buildEventUri
         * result, get(2) throws IndexOutOfBoundsException.
         */
        public static String getEventOptInTokenId(Uri uri){
            return uri.getPathSegments().get(2);
        }

        /**
         * Integer division truncates milliseconds to whole seconds before the pieces are joined.
         * For example, 1500000000123 and 1500003600999 become "1500000000-1500003600" before
         * sanitizeId sees them, so times within the same second produce the same id.
         */
        public static String generateEventsId (long startTime, long endTime) {
            return ParserUtils.sanitizeId(startTime / 1000L + "-" + endTime / 1000L);
        }

        /**
         * This and the four builders below all give events/<eventId>/<keyword>, with the id at
         * index 1. Only the segment at index 2 tells them apart, and getEventOptInTokenId on any
         * of them returns that keyword.
         */
        public static Uri buildPhotosDirUri(String eventId){
            return CONTENT_URI.buildUpon().appendPath(eventId).appendPath(PATH_PHOTOS).build();
        }


        public static Uri buildHashtagPhotosDirUri(String eventId){
            return CONTENT_URI.buildUpon().appendPath(eventId).appendPath(PATH_PHOTOS_HASHTAG).build();
        }

        public static Uri buildStatusesDirUri(String eventId){
            return CONTENT_URI.buildUpon().appendPath(eventId).appendPath(PATH_STATUSES).build();
        }

        public static Uri buildHashtagStatusesDirUri(String eventId){
            return CONTENT_URI.buildUpon().appendPath(eventId).appendPath(PATH_STATUSES_HASHTAG).build();
        }

        public static Uri buildAnnouncementDirUri(String eventId){
            return CONTENT_URI.buildUpon().appendPath(eventId).appendPath(PATH_ANNOUNCEMENTS).build();
        }
    }

    /**
     * The word "stickers" serves as both the path and the MIME name.
     */
    public static class Stickers implements StickersColumns, BaseColumns{
        public static final String STICKERS = "stickers";
        public static final Uri CONTENT_URI = createUri(PATH_STICKERS);
        public static final String CONTENT_TYPE = stitchContentTypePrefix(STICKERS);
        public static final String CONTENT_ITEM_TYPE = stitchContentItemTypePrefix(STICKERS);

        public static Uri buildStickersUri(String stickerId){
            return CONTENT_URI.buildUpon().appendPath(stickerId).build();
        }

        public static String getStickerId(Uri uri){
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Only the base URI exists here; there is no per-row builder or getter.
     */
    public static class AllStickersByPacks implements AllStickersByPacksColumns, BaseColumns{
        public static final String ALL_STICKERS_BY_PACKS = "all_stickers_by_packs";
        public static final Uri CONTENT_URI = createUri(PATH_ALL_STICKERS_BY_PACKS);
        public static final String CONTENT_TYPE = stitchContentTypePrefix(ALL_STICKERS_BY_PACKS);
        public static final String CONTENT_ITEM_TYPE = stitchContentItemTypePrefix(ALL_STICKERS_BY_PACKS);
    }

    public static class StickersOfPacks implements StickersOfPacksColumns, BaseColumns{
        public static final String STICKERS_OF_PACKS = "stickers_of_packs";
        public static final Uri CONTENT_URI = createUri(PATH_STICKERS_OF_PACKS);
        public static final String CONTENT_TYPE = stitchContentTypePrefix(STICKERS_OF_PACKS);
        public static final String CONTENT_ITEM_TYPE = stitchContentItemTypePrefix(STICKERS_OF_PACKS);

        /**
         * Gives stickers_of_packs/<packId>, and getPackId reads the pack id back from index 1.
         */
        public static Uri buildPackUri(String packId){
            return CONTENT_URI.buildUpon().appendPath(packId).build();
        }

        public static String getPackId(Uri uri){
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * The id appended by buildEventsUri is an event id, not a pack id, and getEventId reads it at
     * index 1.
     */
    public static class StickerPacksOfEvents implements StickerPacksOfEventsColumns, EventEntityColumns, BaseColumns{
        public static final String STICKERS_PACKS_OF_EVENTS = "stickers_packs_of_events";
        public static final Uri CONTENT_URI = createUri(PATH_STICKER_PACKS_OF_EVENTS);
        public static final String CONTENT_TYPE = stitchContentTypePrefix(STICKERS_PACKS_OF_EVENTS);
        public static final String CONTENT_ITEM_TYPE = stitchContentItemTypePrefix(STICKERS_PACKS_OF_EVENTS);

        public static Uri buildEventsUri(String eventId){
            return CONTENT_URI.buildUpon().appendPath(eventId).build();
        }

        public static String getEventId(Uri uri){
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Its MIME name is "stickers", the same as Stickers, so the two classes report identical
     * CONTENT_TYPE and CONTENT_ITEM_TYPE values even though their URIs differ.
     */
    public static class StickersOfEvent implements StickersColumns, StickersOfPacksColumns, StickerPacksOfEventsColumns, EventsColumns, BaseColumns{
        public static final String STICKERS = "stickers";
        public static final Uri CONTENT_URI = createUri(PATH_STICKERS_OF_EVENT);
        public static final String CONTENT_TYPE = stitchContentTypePrefix(STICKERS);
        public static final String CONTENT_ITEM_TYPE = stitchContentItemTypePrefix(STICKERS);

        public static Uri buildStickerOfEventUri(String eventId){
            return CONTENT_URI.buildUpon().appendPath(eventId).build();
        }

        public static String getEventId(Uri uri){
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * The MIME name "sticker_packs_details" and the path "stickers_packs_details" are separate
     * constants with different spellings, so the MIME type cannot be derived from the path.
     */
    public static class StickerPacksDetails implements StickerPacksDetailsColumns, BaseColumns{
        public static final String STICKER_PACKS_DETAILS = "sticker_packs_details";
        public static final Uri CONTENT_URI = createUri(PATH_STICKER_PACKS_DETAILS);
        public static final String CONTENT_TYPE = stitchContentTypePrefix(STICKER_PACKS_DETAILS);
        public static final String CONTENT_ITEM_TYPE = stitchContentItemTypePrefix(STICKER_PACKS_DETAILS);

        public static Uri buildStickerPacksUri(String packId){
            return CONTENT_URI.buildUpon().appendPath(packId).build();
        }

        public static String getStickerPackId(Uri uri){
            return uri.getPathSegments().get(1);
        }
    }

    public static class PendingDeletions extends PendingEventEntity implements PendingDeletionColumns{
        /**
         * The MIME name "pending_delete" differs from the path name "pending_deletions".
         */
        public static final String PENDING_DELETE = "pending_delete";
        public static final Uri CONTENT_URI = createUri(PATH_PENDING_DELETIONS);
        public static final String CONTENT_TYPE = stitchContentTypePrefix(PENDING_DELETE);
        public static final String CONTENT_ITEM_TYPE = stitchContentItemTypePrefix(PENDING_DELETE);

        public static Uri buildPendingDeleteUri(String pendingDeleteId){
            return CONTENT_URI.buildUpon().appendPath(pendingDeleteId).build();
        }

        public static String getPendingDeleteId(Uri uri){
            return uri.getPathSegments().get(1);
        }

        /**
         * Produces the same URI as buildPendingDeleteUri: pending_deletions/<id>.
         */
        public static Uri buildDeleteUri(String pendingDeleteId) {
            return CONTENT_URI.buildUpon().appendPath(pendingDeleteId).build();
        }
    }

    /**
     * Adds only columns and declares no URI. CreatorsColumns arrives both directly and through
     * EventEntity; because it is the same interface, ENTITY_CREATOR stays unambiguous.
     */
    public abstract static class BaseStatuses extends EventEntity implements TextColumns, CreatorsColumns, SoftDeletedColumns{

    }

    /**
     * Shared by Photos and PhotoHashtags, so both expose the same four URL columns, caption and
     * the soft-delete flag.
     */
    public abstract static class BasePhotos extends EventEntity implements PhotosColumns, SoftDeletedColumns{

    }

    public static class Photos extends BasePhotos{
        public static final String PHOTO = "photo";
        public static final Uri CONTENT_URI = createUri(PATH_PHOTOS);
        public static final String CONTENT_TYPE = stitchContentTypePrefix(PHOTO);
        public static final String CONTENT_ITEM_TYPE = stitchContentItemTypePrefix(PHOTO);

        /**
         * Gives photos/<photoId>, with the id at index 1 for getPhotoId.
         */
        public static Uri buildPhotoUri(String photoId){
            return CONTENT_URI.buildUpon().appendPath(photoId).build();
        }

        public static String getPhotoId(Uri uri){
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Same shape as Photos, but under photos_hashtag. Events.buildHashtagPhotosDirUri uses the
     * same keyword as its third segment under events instead.
     */
    public static class PhotoHashtags extends BasePhotos{
        public static final String PHOTO_HASHTAG = "photo_hashtag";
        public static final Uri CONTENT_URI = createUri(PATH_PHOTOS_HASHTAG);
        public static final String CONTENT_TYPE = stitchContentTypePrefix(PHOTO_HASHTAG);
        public static final String CONTENT_ITEM_TYPE = stitchContentItemTypePrefix(PHOTO_HASHTAG);

        public static Uri buildPhotoUri(String photoId){
            return CONTENT_URI.buildUpon().appendPath(photoId).build();
        }

        public static String getPhotoId(Uri uri){
            return uri.getPathSegments().get(1);
        }
    }

    public static class SinglePhoto extends EventEntity implements LiveFeedColumns, UsersLiveFeedColumns, TextColumns{
        public static final String SINGLE_PHOTO = "single_photo";
        public static final Uri CONTENT_URI = createUri(PATH_SINGLE_PHOTO);
        public static final String CONTENT_TYPE = stitchContentTypePrefix(SINGLE_PHOTO);
        public static final String CONTENT_ITEM_TYPE = stitchContentItemTypePrefix(SINGLE_PHOTO);

        /**
         * For example, buildSPVUri("e1", "p9", "u3") gives single_photo/event/e1/item/p9/user/u3,
         * indexes 0 to 6. The literal keywords take the even indexes, which is why the getters
         * below read 2, 4 and 6.
         */
        public static Uri buildSPVUri(String eventId, String itemId, String uid){
            return CONTENT_URI.buildUpon().appendPath("event").appendPath(eventId).appendPath("item").appendPath(itemId).appendPath("user").appendPath(uid).build();
        }

        /**
         * Each of these three getters throws IndexOutOfBoundsException when the URI is shorter
         * than the seven-segment layout from buildSPVUri.
         */
        public static String getEventId(Uri uri){
            return uri.getPathSegments().get(2);
        }

        public static String getItemId(Uri uri){
            return uri.getPathSegments().get(4);
        }

        public static String getUserId(Uri uri){
            return uri.getPathSegments().get(6);
        }
    }

    public static class Statuses extends BaseStatuses{
        public static final String STATUS = "status";
        public static final Uri CONTENT_URI = createUri(PATH_STATUSES);
        public static final String CONTENT_TYPE = stitchContentTypePrefix(STATUS);
        public static final String CONTENT_ITEM_TYPE = stitchContentItemTypePrefix(STATUS);

        /**
         * Gives statuses/<statusId>, read back by getStatusId at index 1. StatusHashtags below
         * uses the same layout under statuses_hashtag.
         */
        public static Uri buildStatusUri(String statusId){
            return CONTENT_URI.buildUpon().appendPath(statusId).build();
        }

        public static String getStatusId(Uri uri){
            return uri.getPathSegments().get(1);
        }
    }

    public static class StatusHashtags extends BaseStatuses{
        public static final String STATUS_HASHTAG = "status_hashtag";
        public static final Uri CONTENT_URI = createUri(PATH_STATUSES_HASHTAG);
        public static final String CONTENT_TYPE = stitchContentTypePrefix(STATUS_HASHTAG);
        public static final String CONTENT_ITEM_TYPE = stitchContentItemTypePrefix(STATUS_HASHTAG);

        public static Uri buildStatusUri(String statusId){
            return CONTENT_URI.buildUpon().appendPath(statusId).build();
        }

        public static String getStatusId(Uri uri){
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * The only builder puts the id at index 1; there is no getter to read it back.
     */
    public static class PendingUploadedItems implements PendingUploadedItemsColumns, BaseColumns{
        public static final String PENDING_UPLOADED_ITEM = "pending_uploaded_item";
        public static final Uri CONTENT_URI = createUri(PATH_PENDING_UPLOADED_ITEMS);
        public static final String CONTENT_TYPE = stitchContentTypePrefix(PENDING_UPLOADED_ITEM);
        public static final String CONTENT_ITEM_TYPE = stitchContentItemTypePrefix(PENDING_UPLOADED_ITEM);

        public static Uri buildPendingUploadedItemUri(String itemId){
            return CONTENT_URI.buildUpon().appendPath(itemId).build();
        }
    }

    public static class PendingPhotos extends PendingEventEntity implements PendingPhotosColumns{
        public static final String PENDING_PHOTOS = "pending_photos";
        public static final Uri CONTENT_URI = createUri(PATH_PENDING_PHOTOS);
        public static final String CONTENT_TYPE = stitchContentTypePrefix(PENDING_PHOTOS);
        public static final String CONTENT_ITEM_TYPE = stitchContentItemTypePrefix(PENDING_PHOTOS);

        public static Uri buildPendingPhotoUri(String pendingPhotoId){
            return CONTENT_URI.buildUpon().appendPath(pendingPhotoId).build();
        }

        public static String getPendingPhotoId(Uri uri){
            return uri.getPathSegments().get(1);
        }

        /**
         * Builds the same pending_photos/<id> URI as buildPendingPhotoUri, not a photos URI.
         */
        public static Uri buildPhotoUri(String photoId){
            return CONTENT_URI.buildUpon().appendPath(photoId).build();
        }
    }

    public static class PendingStatuses extends PendingEventEntity implements TextColumns{
        public static final String PENDING_STATUS = "pending_status";
        public static final Uri CONTENT_URI = createUri(PATH_PENDING_STATUSES);
        public static final String CONTENT_TYPE = stitchContentTypePrefix(PENDING_STATUS);
        public static final String CONTENT_ITEM_TYPE = stitchContentItemTypePrefix(PENDING_STATUS);

        public static Uri buildPendingStatusUri(String pendingStatusId){
            return CONTENT_URI.buildUpon().appendPath(pendingStatusId).build();
        }

        public static String getPendingStatusId(Uri uri){
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Extends Entity rather than EventEntity, so comments have no ENTITY_EVENT_ID or
     * ENTITY_CREATOR constants. CommentsColumns supplies the subject and user columns instead.
     */
    public static class Comments extends Entity implements CommentsColumns, TextColumns, SoftDeletedColumns{
        public static final String COMMENT = "comment";
        public static final Uri CONTENT_URI = createUri(PATH_COMMENTS);
        public static final String CONTENT_TYPE = stitchContentTypePrefix(COMMENT);
        public static final String CONTENT_ITEM_TYPE = stitchContentItemTypePrefix(COMMENT);

        public static Uri buildCommentUri(String commentId){
            return CONTENT_URI.buildUpon().appendPath(commentId).build();
        }

        public static String getCommentId(Uri uri){
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Combines the pending-upload columns with subject, user, type and text.
     */
    public static class PendingComments extends PendingEventEntity implements CommentsColumns, TypeColumns, TextColumns{
        public static final String PENDING_COMMENTS = "pending_comments";
        public static final Uri CONTENT_URI = createUri(PATH_PENDING_COMMENTS);
        public static final String CONTENT_TYPE = stitchContentTypePrefix(PENDING_COMMENTS);
        public static final String CONTENT_ITEM_TYPE = stitchContentItemTypePrefix(PENDING_COMMENTS);

        public static Uri buildPendingCommentUri(String pendingCommentId){
            return CONTENT_URI.buildUpon().appendPath(pendingCommentId).build();
        }

        public static String getPendingCommentId(Uri uri){
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Like Comments, this extends Entity directly, so it has no event or creator columns.
     */
    public static class Likes extends Entity implements LikesColumns, SoftDeletedColumns{
        public static final String LIKE = "like";
        public static final Uri CONTENT_URI = createUri(PATH_LIKES);
        public static final String CONTENT_TYPE = stitchContentTypePrefix(LIKE);
        public static final String CONTENT_ITEM_TYPE = stitchContentItemTypePrefix(LIKE);

        public static Uri buildLikeUri(String likeId){
            return CONTENT_URI.buildUpon().appendPath(likeId).build();
        }

        public static String getLikeId(Uri uri){
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Mixes in TextColumns, so a pending like also carries a text column name, which Likes does
     * not.
     */
    public static class PendingLikes extends PendingEventEntity implements LikesColumns, TypeColumns, TextColumns{
        public static final String PENDING_LIKES = "pending_likes";
        public static final Uri CONTENT_URI = createUri(PATH_PENDING_LIKES);
        public static final String CONTENT_TYPE = stitchContentTypePrefix(PENDING_LIKES);
        public static final String CONTENT_ITEM_TYPE = stitchContentItemTypePrefix(PENDING_LIKES);

        public static Uri buildPendingLikeUri(String pendingLikeId){
            return CONTENT_URI.buildUpon().appendPath(pendingLikeId).build();
        }

        public static String getPendingLikeId(Uri uri){
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Combines like columns with UsersLiveFeedColumns, so a row can carry uid, name and
     * liked_by_user alongside the like's own id and created_at.
     */
    public static class LikesOfItem extends Entity implements LikesColumns, SoftDeletedColumns, UsersLiveFeedColumns{
        public static final String LIKES_OF_ITEM = "likes_of_item";
        public static final Uri CONTENT_URI = createUri(PATH_LIKES_OF_ITEM);
        public static final String CONTENT_TYPE = stitchContentTypePrefix(LIKES_OF_ITEM);
        public static final String CONTENT_ITEM_TYPE = stitchContentItemTypePrefix(LIKES_OF_ITEM);
        /**
         * Expands to "likes.created_at ASC". The table qualifier means the string works only where
         * the query's FROM clause has a table or alias named likes.
         */
        public static final String DEFAULT_SORT = PATH_LIKES + "." + ENTITY_CREATED_AT + " ASC";

        public static Uri buildLikesOfItemUri(String itemId){
            return CONTENT_URI.buildUpon().appendPath(itemId).build();
        }

        public static String getItemId(Uri uri){
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Its static fields hide those of Comments. The inherited static getCommentId still reads
     * index 1, so on comments_of_item/<itemId> it returns the item id.
     */
    public static class CommentsOfItem extends Comments implements UsersLiveFeedColumns{
        public static final String COMMENTS_OF_ITEM = "comments_of_item";
        public static final Uri CONTENT_URI = createUri(PATH_COMMENTS_OF_ITEM);
        public static final String CONTENT_TYPE = stitchContentTypePrefix(COMMENTS_OF_ITEM);
        public static final String CONTENT_ITEM_TYPE = stitchContentItemTypePrefix(COMMENTS_OF_ITEM);
        /**
         * Expands to "comments.created_at ASC" and needs a table or alias named comments in the
         * query.
         */
        public static final String DEFAULT_SORT = PATH_COMMENTS + "." + ENTITY_CREATED_AT + " ASC";

        public static Uri buildCommentsOfItemUri(String itemId){
            return CONTENT_URI.buildUpon().appendPath(itemId).build();
        }

        public static String getItemId(Uri uri){
            return uri.getPathSegments().get(1);
        }
    }

    public static class LiveFeed extends BaseFeed{
        public static final String LIVE_FEED = "live_feed";
        public static final Uri CONTENT_URI = createUri(PATH_LIVE_FEED);
        public static final Uri CONTENT_OBSERVER_URI = createUri(PATH_LIVE_FEED_OBSERVER);
        public static final String CONTENT_TYPE = stitchContentTypePrefix(LIVE_FEED);
        public static final String CONTENT_ITEM_TYPE = stitchContentItemTypePrefix(LIVE_FEED);
        /**
         * The descending order puts the newest created_at first, the reverse of the like and
         * comment sorts.
         */
        public static final String DEFAULT_SORT = ENTITY_CREATED_AT + " DESC";

        /**
         * For example, buildEventFeedUri("e1", "u3") gives live_feed/event/e1/user/u3. The event
         * id is at index 2 and the user id at index 4.
         */
        public static Uri buildEventFeedUri(String eventId, String userId){
            return CONTENT_URI.buildUpon().appendPath("event").appendPath(eventId).appendPath("user").appendPath(userId).build();
        }

        /**
         * Same segment layout as buildEventFeedUri under live_feed_observer, so getEventId works
         * on both URIs.
         */
        public static Uri buildEventFeedObserverUri(String eventId, String userId){
            return CONTENT_OBSERVER_URI.buildUpon().appendPath("event").appendPath(eventId).appendPath("user").appendPath(userId).build();
        }

        /**
         * Reads index 2 whatever the first segment is. There is no getter for the user id at index
         * 4.
         */
        public static String getEventId(Uri uri){
            return uri.getPathSegments().get(2);
        }
    }

    public static class HashtagFeed extends BaseFeed{
        public static final String HASHTAG_FEED = "hashtag_feed";
        public static final Uri CONTENT_URI = createUri(PATH_HASHTAG_FEED);
        public static final Uri CONTENT_OBSERVER_URI = createUri(PATH_HASHTAG_FEED_OBSERVER);
        public static final String CONTENT_TYPE = stitchContentTypePrefix(HASHTAG_FEED);
        public static final String CONTENT_ITEM_TYPE = stitchContentItemTypePrefix(HASHTAG_FEED);
        public static final String DEFAULT_SORT = ENTITY_CREATED_AT + " DESC";

        /**
         * For example, ("e1", "u3", "fun") gives hashtag_feed/event/e1/user/u3/hashtag/fun, with
         * the values at indexes 2, 4 and 6. Only index 2 has a getter.
         */
        public static Uri buildEventHashtagFeedUri(String eventId, String userId, String hashtag){
            return CONTENT_URI.buildUpon().appendPath("event").appendPath(eventId)
                    .appendPath("user").appendPath(userId)
                    .appendPath("hashtag").appendPath(hashtag).build();
        }

        /**
         * Same layout under hashtag_feed_observer, so getEventId also reads the event id here.
         */
        public static Uri buildEventHashtagFeedObserverUri(String eventId, String userId, String hashtag){
            return CONTENT_OBSERVER_URI.buildUpon().appendPath("event").appendPath(eventId)
                    .appendPath("user").appendPath(userId)
                    .appendPath("hashtag").appendPath(hashtag).build();
        }

        public static String getEventId(Uri uri){
            return uri.getPathSegments().get(2);
        }
    }

    /**
     * Private, holding only the column mix shared by LiveFeed and HashtagFeed: feed counts and
     * URLs, the liked-by-user columns and text, on top of EventEntity.
     */
    private static class BaseFeed extends EventEntity implements LiveFeedColumns, UsersLiveFeedColumns, TextColumns{

    }

    /**
     * Gives announcements/<id>, which is separate from the events/<eventId>/announcements
     * directory built by Events.buildAnnouncementDirUri.
     */
    public static class Announcements extends EventEntity implements AnnouncementColumns{
        public static final String ANNOUNCEMENT = "announcement";
        public static final Uri CONTENT_URI = createUri(PATH_ANNOUNCEMENTS);
        public static final String CONTENT_TYPE = stitchContentTypePrefix(ANNOUNCEMENT);
        public static final String CONTENT_ITEM_TYPE = stitchContentItemTypePrefix(ANNOUNCEMENT);

        public static Uri buildAnnouncementUri(String announcementId){
            return CONTENT_URI.buildUpon().appendPath(announcementId).build();
        }

        public static String getAnnouncementId(Uri uri){
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * The root of the class chain, adding EntityColumns (id, created_at) and BaseColumns (_id,
     * _count).
     */
    public static class Entity implements EntityColumns, BaseColumns{

    }

    /**
     * Adds the event_id and creator columns on top of Entity.
     */
    public static class EventEntity extends Entity implements EventEntityColumns, CreatorsColumns{

    }

    /**
     * Adds upload_status, notification_id and lut, so each pending class has the event entity
     * columns plus the upload-state fields.
     */
    public static class PendingEventEntity extends EventEntity implements BasePendingColumns{

    }
}
