/*
 * Holds one batch of changed server entities, grouped by kind into seven maps keyed by string id:
 * photos, statuses, comments, likes, users, events and announcements. Instances come only from the
 * nested Builder. Its setters store the caller's maps by reference, and build swaps any map left
 * null for a new empty one before the private constructor copies the references across. So every
 * getter returns a non-null map that callers can size or iterate without null checks. Changes made
 * through a returned map, such as removing entries, are seen by every later reader of the same
 * instance.
 */
package com.allavo.server.sync;

import com.allavo.server.model.announcement.AMDAnnouncementRestEntity;
import com.allavo.server.model.event.AMDEventRestEntity;
import com.allavo.server.model.eventlog.AMDCommentRestEntity;
import com.allavo.server.model.eventlog.AMDLikeRestEntity;
import com.allavo.server.model.eventlog.AMDPhotoRestEntity;
import com.allavo.server.model.eventlog.AMDStatusRestEntity;
import com.allavo.server.model.eventlog.AMDUserRestEntity;

import java.util.HashMap;

public class AMDEntityUpdates {

    private HashMap<String, AMDPhotoRestEntity> mPhotos;
    private HashMap<String, AMDStatusRestEntity> mStatuses;
    private HashMap<String, AMDCommentRestEntity> mComments;
    private HashMap<String, AMDLikeRestEntity> mLikes;
    private HashMap<String, AMDUserRestEntity> mUsers;
    private HashMap<String, AMDEventRestEntity> mEvents;
    private HashMap<String, AMDAnnouncementRestEntity> mAnnouncements;

    public HashMap<String, AMDPhotoRestEntity> getPhotos() {
        return mPhotos;
    }

    public HashMap<String, AMDStatusRestEntity> getStatuses() {
        return mStatuses;
    }

    public HashMap<String, AMDCommentRestEntity> getComments() {
        return mComments;
    }

    public HashMap<String, AMDLikeRestEntity> getLikes() {
        return mLikes;
    }

    public HashMap<String, AMDUserRestEntity> getUsers() {
        return mUsers;
    }

    public HashMap<String, AMDEventRestEntity> getEvents() {
        return mEvents;
    }

    public HashMap<String, AMDAnnouncementRestEntity> getAnnouncements() {
        return mAnnouncements;
    }

    /**
     * Collects the maps one at a time with chained setters; any setter may be skipped, since build
     * fills the gaps.
     */
    public static class Builder {
        private HashMap<String, AMDPhotoRestEntity> mPhotos;
        private HashMap<String, AMDStatusRestEntity> mStatuses;
        private HashMap<String, AMDCommentRestEntity> mComments;
        private HashMap<String, AMDLikeRestEntity> mLikes;
        private HashMap<String, AMDUserRestEntity> mUsers;
        private HashMap<String, AMDEventRestEntity> mEvents;
        private HashMap<String, AMDAnnouncementRestEntity> mAnnouncements;

        /**
         * Stores the given map itself, not a copy, so the built instance shares it with the
         * caller; passing null leaves the slot to be filled by build.
         */
        public Builder setPhotosMap(HashMap<String, AMDPhotoRestEntity> photos) {
            mPhotos = photos;
            return this;
        }
        public Builder setStatusesMap(HashMap<String, AMDStatusRestEntity> statuses) {
            mStatuses = statuses;
            return this;
        }
        public Builder setCommentsMap(HashMap<String, AMDCommentRestEntity> comments) {
            mComments = comments;
            return this;
        }
        public Builder setLikesMap(HashMap<String, AMDLikeRestEntity> likes) {
            mLikes = likes;
            return this;
        }
        public Builder setUsersMap(HashMap<String, AMDUserRestEntity> users) {
            mUsers = users;
            return this;
        }
        public Builder setEventsMap(HashMap<String, AMDEventRestEntity> events) {
            mEvents = events;
            return this;
        }
        public Builder setAnnouncementsMap(HashMap<String, AMDAnnouncementRestEntity> announcements) {
            mAnnouncements = announcements;
            return this;
        }

        /**
         * Defaults are filled before construction so the constructor can copy references without
         * null checks. Calling build twice on one builder gives two instances sharing the same map
         * objects, because the second call finds no nulls left.
         */
        public AMDEntityUpdates build() {
            initEmptyFieldsWithDefaultValues();
            return new AMDEntityUpdates(this);
        }

        /**
         * Only null maps are replaced; an empty map passed in by the caller is kept as it is.
         */
        private void initEmptyFieldsWithDefaultValues() {
            if (mPhotos == null) {
                mPhotos = new HashMap<>();
            }
            if (mStatuses == null) {
                mStatuses = new HashMap<>();
            }
            if (mComments == null) {
                mComments = new HashMap<>();
            }
            if (mLikes == null) {
                mLikes = new HashMap<>();
            }
            if (mUsers == null) {
                mUsers = new HashMap<>();
            }
            if (mEvents == null) {
                mEvents = new HashMap<>();
            }
            if (mAnnouncements == null) {
                mAnnouncements = new HashMap<>();
            }
        }

    }

    /**
     * Private so instances come only from Builder.build, after nulls have already been replaced.
     */
    private AMDEntityUpdates(Builder builder) {
        mPhotos = builder.mPhotos;
        mStatuses = builder.mStatuses;
        mComments = builder.mComments;
        mLikes = builder.mLikes;
        mUsers = builder.mUsers;
        mEvents = builder.mEvents;
        mAnnouncements = builder.mAnnouncements;
    }
}
