/*
 * Points the shared status logic of AMDBaseStatusesHandler at the status-hashtag tables. It
 * returns the collection URI, a per-status item URI built from its id, and the event's
 * hashtag-statuses directory URI used for event-level deletion.
 */
package com.allavo.model.handlers;

import android.net.Uri;

import com.allavo.provider.AMDContract;
import com.allavo.util.AMDLogger;

public class AMDHashtagStatusesHandler extends AMDBaseStatusesHandler {
        private static final String          TAG = AMDLogger.makeLogTag(AMDHashtagStatusesHandler.class);

        /**
         * The constructor is private, so getNewInstance is the only way to obtain an instance.
         */
        private AMDHashtagStatusesHandler() {
        }

        protected static AMDHashtagStatusesHandler getNewInstance() {
            return new AMDHashtagStatusesHandler();
        }

        @Override
        protected Uri getContentUri() {
            return AMDContract.StatusHashtags.CONTENT_URI;
        }

        @Override
        protected Uri getItemUri(String itemId) {
            return AMDContract.StatusHashtags.buildStatusUri(itemId);
        }

        @Override
        protected Uri getEventDeleteUri(String eventId) {
            return AMDContract.Events.buildHashtagStatusesDirUri(eventId);
        }
}
