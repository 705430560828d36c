/*
 * Provides static entry points for user actions: like, unlike, comment, status, broadcast, photo
 * and event creation. Each builds the matching pending item, wraps it in its action class and
 * calls tryCommenceAction, which either runs the action at once or first shows the login dialog.
 * The Runnable arguments are passed to the actions, which run them once they have started the
 * upload.
 */
package com.allavo.ui.dialog.login.action;

import android.support.v7.app.ActionBarActivity;

import com.allavo.analytics.MixPanelHelper;
import com.allavo.model.pending.AMDPendingAnnouncementItem;
import com.allavo.model.pending.AMDPendingCommentItem;
import com.allavo.model.pending.AMDPendingCreateEventItem;
import com.allavo.model.pending.AMDPendingDeleteItem;
import com.allavo.model.pending.AMDPendingLikeItem;
import com.allavo.model.pending.AMDPendingPhotoItem;
import com.allavo.model.pending.AMDPendingStatusItem;
import com.allavo.service.enums.AMDEntityTypeEnum;
import com.allavo.ui.event.AMDStatusActivity;

public class AMDActions {
    public static void trySendLike(String item, String type, ActionBarActivity activity, Runnable r, String eventId) {
        // The press is reported to analytics before the login check, so it counts even if the user
        // never logs in.
        MixPanelHelper.getInstance().reportLikeButtonPressed();
        AMDPendingLikeItem likeItem = new AMDPendingLikeItem(item,type,eventId);
        // The false here is the isHideNickname flag given to the login dialog if one is needed.
        AMDCreateContentAction<AMDPendingLikeItem> req = new AMDLikeAction(false,"like item",likeItem,r);
        req.tryCommenceAction(activity);
    }

    public static void sendUnlike(String itemId, String type, ActionBarActivity activity, String eventId) {
        // An unlike is sent as a delete of a LIKE entity, carrying the liked item's own type. It
        // takes no Runnable and reports nothing to analytics.
        AMDPendingDeleteItem deleteItem = new AMDPendingDeleteItem(eventId,itemId,AMDEntityTypeEnum.LIKE.getType(),type);
        AMDCreateContentAction<AMDPendingDeleteItem> req = new AMDUnlikeAction(deleteItem);
        req.tryCommenceAction(activity);
    }

    public static void trySendComment(String itemId, String type, ActionBarActivity activity, Runnable r, String text, String eventId) {
        AMDPendingCommentItem comment = new AMDPendingCommentItem(text,itemId,type,eventId);
        AMDCreateContentAction<AMDPendingCommentItem> action = new AMDCommentAction(false,"upload comment",comment,r);
        action.tryCommenceAction(activity);
    }

    public static void trySendStatus(ActionBarActivity activity, Runnable runnable, String text, String eventId) {
        AMDPendingStatusItem item = new AMDPendingStatusItem(text,eventId);
        AMDCreateContentAction<AMDPendingStatusItem> action = new AMDStatusAction(false,"upload status",item,runnable);
        action.tryCommenceAction(activity);
    }

    public static void trySendBroadcast(AMDStatusActivity statusActivity, Runnable runnable, String text, String eventId) {
        AMDPendingAnnouncementItem item = new AMDPendingAnnouncementItem(text,eventId);
        // This takes an AMDStatusActivity rather than any ActionBarActivity. The announcement
        // action fixes its nickname flag itself.
        AMDCreateContentAction<AMDPendingAnnouncementItem> action = new AMDAnnouncementAction("send broadcast",item,runnable);
        action.tryCommenceAction(statusActivity);
    }

    public static void trySendPhoto(ActionBarActivity activity, Runnable r,String text, String eventId,String photoPath) {
        // The current time in milliseconds, as a string, fills the item's second argument, so
        // calls at least a millisecond apart get different values.
        AMDPendingPhotoItem pendingPhotoItem = new AMDPendingPhotoItem(eventId,""+System.currentTimeMillis(),text,photoPath);
        AMDCreateContentAction<AMDPendingPhotoItem> action = new AMDPhotoAction(false,"upload photo",pendingPhotoItem,r);
        action.tryCommenceAction(activity);
    }

    public static void tryCreateEvent(ActionBarActivity activity, String eventName,String themeName,String pendingFileName,String timezoneId,String time, Runnable runnable) {
        AMDPendingCreateEventItem item = new AMDPendingCreateEventItem(eventName,themeName,pendingFileName,timezoneId,time);
        // Event creation goes through AMDLoginRequiredAction, whose subclass here admits fewer
        // user types than the content actions.
        AMDLoginRequiredAction<AMDPendingCreateEventItem> action = new AMDCreateEventAction("create event",item,runnable);
        action.tryCommenceAction(activity);
    }
}
