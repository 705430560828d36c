/*
 * Holds one feed entry (type, ids, author, creation time, text, counters, like and placeholder
 * flags, three image URLs) and moves it between a database cursor, an Android Parcel and the code
 * that shows it. getLiveFeedItem builds an item from the current cursor row using the column
 * positions in LiveFeedQuery, whose PROJECTION must be the column list of that query.
 * writeToParcel and the Parcel constructor handle the fields in one fixed order, and CREATOR
 * rebuilds items through that constructor. Items sort by creation time, while equality looks at
 * id, content and counter fields instead.
 */
package com.allavo.model.general;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.allavo.interfaces.IIAMDItemWrapper;
import com.allavo.service.enums.AMDEntityTypeEnum;

public class AMDGeneralItem
        implements Comparable<AMDGeneralItem>, Parcelable, IIAMDItemWrapper {

    /**
     * The fields are package-private, so classes in this package can read and set them directly;
     * the no-arg constructor leaves text and the three URL fields null while the other strings
     * start empty.
     */
    String type;
    String id;
    String eventId;
    String creator;
    long createdAt;
    String userName;
    int commentCount;
    int likeCount;
    boolean likedByUser;
    boolean isPlaceHolder;
    String text;
    String originalUrl;
    String feedUrl;
    String galleryUrl;

    public static final String ITEM = "item";

    /**
     * Builds an empty photo-type item; reading text or any URL from it gives null, not an empty
     * string.
     */
    public AMDGeneralItem() {
        type = AMDEntityTypeEnum.PHOTO.getType();
        id = "";
        eventId = "";
        creator = "";
        createdAt = 0l;
        userName = "";
        commentCount = 0;
        likeCount = 0;
        likedByUser = false;
        isPlaceHolder = false;
    }

    /**
     * The parameter order puts creator and createdAt before eventId and text, which differs from
     * the field order; getLiveFeedItem passes cursor values in this parameter order, so both must
     * change together.
     */
    public AMDGeneralItem(String type, String id, String creator, long createdAt, String eventId, String text,
                          String userName, int commentCount, int likeCount, boolean likedByUser, boolean isPlaceHolder,
                          String originalUrl, String feedUrl, String galleryUrl) {
        this.type = type;
        this.id = id;
        this.eventId = eventId;
        this.creator = creator;
        this.createdAt = createdAt;
        this.text = text;
        this.userName = userName;
        this.commentCount = commentCount;
        this.likeCount = likeCount;
        this.likedByUser = likedByUser;
        this.isPlaceHolder = isPlaceHolder;
        this.originalUrl = originalUrl;
        this.feedUrl = feedUrl;
        this.galleryUrl = galleryUrl;
    }

    public String getGalleryUrl() {
        return galleryUrl;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public String getFeedUrl() {
        return feedUrl;
    }

    public String getText() {
        return text;
    }

    public String getId() {
        return id;
    }

    public String getEventId() {
        return eventId;
    }

    public boolean isPlaceHolder() {
        return isPlaceHolder;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns 0 because the parcel carries only strings, numbers and int-coded flags, with no file
     * descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild single items and arrays of items from a Parcel; createFromParcel
     * delegates to the Parcel constructor, so it depends on the write order in writeToParcel.
     */
    public static final Creator<AMDGeneralItem> CREATOR = new Creator<AMDGeneralItem>() {
        public AMDGeneralItem createFromParcel(Parcel source) {
            return new AMDGeneralItem(source);
        }

        public AMDGeneralItem[] newArray(int size) {
            return new AMDGeneralItem[size];
        }
    };

    /**
     * Writes the fields in a fixed order that the Parcel constructor reads back one for one;
     * adding, removing or reordering a field here without the same change there shifts every later
     * value. Booleans go out as ints, 1 for true and 0 for false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(id);
        dest.writeString(eventId);
        dest.writeString(creator);
        dest.writeLong(createdAt);
        dest.writeString(text);
        dest.writeString(userName);
        dest.writeInt(commentCount);
        dest.writeInt(likeCount);
        dest.writeInt(likedByUser ? 1 : 0);
        dest.writeInt(isPlaceHolder ? 1 : 0);
        dest.writeString(originalUrl);
        dest.writeString(feedUrl);
        dest.writeString(galleryUrl);
    }

    /**
     * Reads in exactly the order writeToParcel wrote; a flag becomes true only when its int is
     * exactly 1.
     */
    public AMDGeneralItem(Parcel source) {
        type = source.readString();
        id = source.readString();
        eventId = source.readString();
        creator = source.readString();
        createdAt = source.readLong();
        text = source.readString();
        userName = source.readString();
        commentCount = source.readInt();
        likeCount = source.readInt();
        likedByUser = source.readInt() == 1;
        isPlaceHolder = source.readInt() == 1;
        originalUrl = source.readString();
        feedUrl = source.readString();
        galleryUrl = source.readString();
    }

    /**
     * Compares id, text, userName, both counts and likedByUser. Type, eventId, creator, createdAt
     * and the placeholder flag do not affect equality. Requires id and userName to be
     * non-null on this object.
     */
    @Override
    public boolean equals(Object other) {
        boolean ret = false;

        if (other != null && other instanceof AMDGeneralItem) {
            AMDGeneralItem item = (AMDGeneralItem) other;

            // text is compared null-safely, so two items whose text is null on both sides can
            // still be equal.
            if (id.equals(item.id) && (text == null ? item.text == null : text.equals(item.text))
                    && userName.equals(item.userName)
                    && commentCount == item.commentCount && likeCount == item.likeCount
                    && likedByUser == item.likedByUser && (originalUrl == null ||
                    originalUrl.equals(item.originalUrl) && (feedUrl == null ||
                            (feedUrl != null && feedUrl.equals(item.feedUrl))))) {
                ret = true;
            }
        }

        return ret;
    }

    @Override
    public int hashCode() {
        // Combines only fields that equals always compares, so equal items get equal hashes; null
        // strings count as 0. Example: for id "a" and null text the first two steps give 97 and
        // then 31 * 97 = 3007.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (text != null ? text.hashCode() : 0);
        result = 31 * result + (userName != null ? userName.hashCode() : 0);
        result = 31 * result + commentCount;
        result = 31 * result + likeCount;
        result = 31 * result + (likedByUser ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // Shows only type, id and text, so two items that differ in any other field print the
        // same.
        return String.format("[item type=%s, id=%s, text=%s]",
                type, id, text);
    }

    public String getCreator() {
        return creator;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getUserName() {
        return userName;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public boolean isLikedByUser() {
        return likedByUser;
    }

    @Override
    public int compareTo(AMDGeneralItem another) {
        // Orders by createdAt ascending, for example 100 against 200 gives -1 and 200 against 100
        // gives 1; no difference is computed, so two far-apart long values cannot overflow an int
        // result.
        return (createdAt < another.createdAt ? -1 :
                (createdAt > another.createdAt ? 1 : 0));
    }

    /**
     * Reads the row the cursor currently points at, so the caller must position the cursor first
     * and the query must use LiveFeedQuery.PROJECTION for the indexes to line up. The two flags
     * are true only when the stored int is 1, and the _id column at index 0 is not read.
     */
    public static AMDGeneralItem getLiveFeedItem(Cursor cursor) {
        AMDGeneralItem item =
                new AMDGeneralItem(cursor.getString(LiveFeedQuery.LIVE_FEED_TYPE),
                        cursor.getString(LiveFeedQuery.LIVE_FEED_ID),
                        cursor.getString(LiveFeedQuery.LIVE_FEED_CREATOR),
                        cursor.getLong(LiveFeedQuery.LIVE_FEED_CREATED_AT),
                        cursor.getString(LiveFeedQuery.LIVE_FEED_EVENT_ID),
                        cursor.getString(LiveFeedQuery.LIVE_FEED_ENTITY_TEXT),
                        cursor.getString(LiveFeedQuery.LIVE_FEED_USER_NAME),
                        cursor.getInt(LiveFeedQuery.LIVE_FEED_COMMENT_COUNT),
                        cursor.getInt(LiveFeedQuery.LIVE_FEED_LIKE_COUNT),
                        cursor.getInt(LiveFeedQuery.LIVE_FEED_LIKED_BY_USER) == 1,
                        cursor.getInt(LiveFeedQuery.LIVE_FEED_IS_USER_PLACEHOLDER) == 1,
                        cursor.getString(LiveFeedQuery.LIVE_ORIGINAL_PHOTO_URL),
                        cursor.getString(LiveFeedQuery.LIVE_FEED_PHOTO_URL),
                        cursor.getString(LiveFeedQuery.LIVE_FEED_GALLERY_URL));

        return item;
    }

    /**
     * Columns of the live feed query and their positions in the cursor.
     * The column indexes must match the order of {@link #PROJECTION}.
     */
    public interface LiveFeedQuery {

        public static final int _NEW_ITEMS_TOKEN = 3;
        /**
         * Newest items come first, by created_at.
         */
        public static final String SORT = "created_at DESC";

        /**
         * Projection columns.
         */
        public static final int ID = 0;
        /**
         * Each index is the position of the matching column in PROJECTION; for example
         * LIVE_FEED_USER_NAME is 7, which is "name", and that value becomes userName.
         */
        public static final int LIVE_FEED_TYPE = 1;
        public static final int LIVE_FEED_ID = 2;
        public static final int LIVE_FEED_CREATOR = 3;
        public static final int LIVE_FEED_CREATED_AT = 4;
        public static final int LIVE_FEED_EVENT_ID = 5;
        public static final int LIVE_FEED_ENTITY_TEXT = 6;
        public static final int LIVE_FEED_USER_NAME = 7;
        public static final int LIVE_FEED_COMMENT_COUNT = 8;
        public static final int LIVE_FEED_LIKE_COUNT = 9;
        public static final int LIVE_FEED_LIKED_BY_USER = 10;
        public static final int LIVE_FEED_IS_USER_PLACEHOLDER = 11;
        public static final int LIVE_ORIGINAL_PHOTO_URL = 12;
        public static final int LIVE_FEED_PHOTO_URL = 13;
        public static final int LIVE_FEED_GALLERY_URL = 14;

        /**
         * Moving a column here shifts the cursor index that getLiveFeedItem reads; swapping
         * "original" and "feed", for example, would swap originalUrl and feedUrl on every item
         * built from the cursor.
         */
        public static final String[] PROJECTION = {
                "_id",
                "type",
                "id",
                "creator",
                "created_at",
                "event_id",
                "text",
                "name",
                "comment_count",
                "like_count",
                "liked_by_user",
                "is_placeholder",
                "original",
                "feed",
                "gallery"
        };

    }

}
