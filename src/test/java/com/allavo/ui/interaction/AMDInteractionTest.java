/*
 * Checks liking and commenting on feed photos. A guest's like or comment is held behind the login
 * dialog until takeNickname completes it; after that the feed row, the local likes provider and
 * the backend must agree. Unliking updates the button at once and later soft-deletes the like both
 * locally and on the backend. The interaction screen opens on the likes or comments tab depending
 * on the button used, lists entries oldest first and updates its tab counts. The public
 * takeNickname and row helpers are also used by the status and offline tests.
 */
package com.allavo.ui.interaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allavo.Host;
import com.allavo.R;
import com.allavo.ui.dialog.login.AMDLoginDialogFragment;
import com.allavo.ui.event.AMDInteractionActivity;
import com.allavo.ui.live.AMDFeedActivity;
import com.allavo.ui.live.AMDFeedTest;
import com.allavo.util.AccountUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 15-17: liking from the feed and the likes tab, behind the login gate, and the comments of a photo. */
@RunWith(RobolectricTestRunner.class)
public class AMDInteractionTest {

    @After
    public void endProcess() throws Exception {
        Host.endProcess();
    }

    /** A plain guest met the login dialog: the user goes on with a nickname on its nickname page. */
    public static void takeNickname(FragmentActivity activity, String nickname) {
        // The dialog tagged "Login" must already be showing. Its window's decor view is searched
        // because the nickname page's views live in the dialog, not in the activity.
        View dialog = ((AMDLoginDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Login"))
                .getDialog().getWindow().getDecorView();
        dialog.findViewById(R.id.amd_connectWithNickname).performClick();
        Host.passTime(1000);
        ((EditText) dialog.findViewById(R.id.amd_styledEditText)).setText(nickname);
        dialog.findViewById(R.id.amd_throbber_btn).performClick();
        Host.settle();
        Host.passTime(2500); // the dialog shows its greeting, closes, and the parked action runs
    }

    /** The feed row of the item with this caption or text, as shown on screen once the user scrolled to it. */
    public static View row(AMDFeedActivity feed, String text) {
        // Rows are "name: text" strings. Each match overwrites position, so the last row ending in
        // ": " plus the text wins.
        List<String> rows = AMDFeedTest.rows(feed);
        int position = -1;
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).endsWith(": " + text)) position = i;
        }
        if (position < 0) throw new AssertionError("no row " + text);
        ListView list = (ListView) feed.findViewById(R.id.updatesList);
        // Header views come before the data rows, so the position is shifted by their count before
        // scrolling.
        position += list.getHeaderViewsCount();
        list.setSelection(position);
        Host.passTime(100);
        // After setSelection and 100 ms for layout, the child index is the list position minus the
        // first visible position, because ListView holds only visible rows as children.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        View v = row.findViewById(id);
        // Returns null for a hidden view, so a count that is not shown can be told apart from one
        // that is shown.
        return v.isShown() ? ((TextView) v).getText().toString() : null;
    }

    /** The rows of an interaction tab's list: each user's name, and the comment's text if any. */
    private static List<String> entries(Activity activity, int listId) {
        ListView list = (ListView) activity.findViewById(listId);
        List<String> entries = new ArrayList<>();
        // The footer count is subtracted so only data rows are read. Each row is built fresh
        // through getView with no recycled view.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView comment = (TextView) row.findViewById(R.id.amd_postCaption);
            // Rows without amd_postCaption, as in the likes list, give only the user's name;
            // comment rows give "name: text".
            entries.add(((TextView) row.findViewById(R.id.amd_postUserName)).getText() + (comment == null ? "" : ": " + comment.getText()));
        }
        return entries;
    }

    private static TabLayout tabs(Activity activity) {
        // The TabLayout is taken to be the first child of the content view's first child.
        return (TabLayout) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    private static List<String> likers(String itemId) {
        Cursor c = Host.app().getContentResolver().query(Uri.parse("content://com.allavo/likes_of_item/" + itemId),
                new String[]{"name"}, null, null, "likes.created_at ASC");
        List<String> names = new ArrayList<>();
        while (c.moveToNext()) names.add(c.getString(0));
        c.close();
        return names;
    }

    /** The stand-in's likes of the item by this user, and whether each is deleted. */
    private static List<Integer> likesOnStandIn(String itemId, String userId) throws Exception {
        // One softDeleted value per matching like, so a duplicate like shows up as a second
        // element.
        List<Integer> deleted = new ArrayList<>();
        for (JsonObject like : Host.backend().items("like")) {
            if (like.get("subject").getAsString().equals(itemId) && like.get("user").getAsString().equals(userId)) {
                deleted.add(like.get("softDeleted").getAsInt());
            }
        }
        return deleted;
    }

    @Test
    public void aGuestLikesAPhotoOnceNicknamedAndUnlikesIt() throws Exception {
        AMDFeedActivity feed = AMDFeedTest.openFeed(Host.backend().demoToken());
        String photoId = Host.backend().items("photo").get(0).get("id").getAsString();
        String caption = "The first photo of the demo #demo";
        row(feed, caption).findViewById(R.id.btn_like).performClick();
        Host.settle();
        // The guest's tap opens the login dialog and sends no like yet.
        assertTrue(Host.backend().items("like").isEmpty());
        takeNickname(feed, "Nick"); // a plain guest is asked to log in first; the like goes out after it
        String me = AccountUtils.getAMDProfileId();
        assertTrue(row(feed, caption).findViewById(R.id.btn_like).isSelected());
        assertEquals("1 like", text(row(feed, caption), R.id.amd_postPhotoStatsLikes));
        assertEquals(Arrays.asList("Nick"), likers(photoId));
        // Exactly one like by this user exists, and its softDeleted is 0.
        assertEquals(Arrays.asList(0), likesOnStandIn(photoId, me));

        View like = row(feed, caption).findViewById(R.id.btn_like);
        like.performClick();
        assertFalse(like.isSelected()); // at once
        Host.passTime(1000);
        assertFalse(row(feed, caption).findViewById(R.id.btn_like).isSelected());
        // With no likes left, the stats background is GONE.
        assertEquals(View.GONE, row(feed, caption).findViewById(R.id.amd_postStatsBG).getVisibility());
        assertEquals(Arrays.asList(), likers(photoId));
        Cursor c = feed.getContentResolver().query(Uri.parse("content://com.allavo/likes"), new String[]{"soft_deleted"},
                "subject=? and user=?", new String[]{photoId, me}, null);
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(0)); // kept, soft-deleted
        c.close();
        // The backend still holds one like for this user, now soft-deleted, not a second record.
        assertEquals(Arrays.asList(1), likesOnStandIn(photoId, me));
    }

    @Test
    public void theCommentsOpenOldestFirstAndASentOneJoinsThemAndTheFeedCount() throws Exception {
        JsonObject event = Host.hostEvent("Comments", "2030-09-01 18:00");
        String eventId = event.get("id").getAsString();
        String photoId = Host.backend().postPhoto(Host.hostToken(event), eventId, "Cake",
                Files.readAllBytes(Paths.get("stubs/camera-frame.png"))).get("id").getAsString();
        String comments = "/events/" + eventId + "/photos/" + photoId + "/comments";
        JsonObject comment = new JsonObject();
        comment.addProperty("text", "First!");
        Host.backend().call(comments, Host.hostToken(event), comment);
        Thread.sleep(1100); // a later second on the server's clock
        comment.addProperty("text", "Second");
        Host.backend().call(comments, Host.hostToken(event), comment);
        AMDFeedActivity feed = AMDFeedTest.openFeed(event.get("opt_in_token").getAsString());
        // The feed row shows the count before the interaction screen is opened.
        assertEquals("2 comments", text(row(feed, "Cake"), R.id.amd_postPhotoStatsComments));

        row(feed, "Cake").findViewById(R.id.btn_comment).performClick();
        AMDInteractionActivity interaction = (AMDInteractionActivity) Host.next();
        // The comment button opens tab 1, the comments tab; the likes count opens tab 0.
        assertEquals(1, tabs(interaction).getSelectedTabPosition());
        assertEquals("Comments (2)", tabs(interaction).getTabAt(1).getText().toString());
        assertEquals(Arrays.asList("Host: First!", "Host: Second"), entries(interaction, R.id.amd_commentsList));

        EditText field = (EditText) interaction.findViewById(R.id.amd_commentCaption);
        // Spaces and a newline count as empty, so no login dialog opens.
        field.setText("  \n ");
        interaction.findViewById(R.id.amd_commentsPostButton).performClick();
        Host.settle();
        assertNull(interaction.getSupportFragmentManager().findFragmentByTag("Login")); // an empty comment is not sent
        field.setText(" Lovely ");
        interaction.findViewById(R.id.amd_commentsPostButton).performClick();
        Host.settle();
        takeNickname(interaction, "Nick");
        // After the nickname, the parked comment goes out, the field is cleared, and the comment
        // is appended last with a count of 3.
        assertEquals("", field.getText().toString());
        assertEquals(Arrays.asList("Host: First!", "Host: Second", "Nick: Lovely"), entries(interaction, R.id.amd_commentsList));
        assertEquals("Comments (3)", tabs(interaction).getTabAt(1).getText().toString());
        // Index 2 is the third comment on the backend: the one just sent, after the two posted
        // directly.
        JsonObject sent = Host.backend().items("comment").get(2);
        assertEquals("Lovely", sent.get("text").getAsString());
        assertEquals(AccountUtils.getAMDProfileId(), sent.get("user").getAsString());

        interaction.onBackPressed();
        Host.passTime(1000);
        // Back on the feed, after 1000 ms the row shows the new count.
        assertEquals("3 comments", text(row(feed, "Cake"), R.id.amd_postPhotoStatsComments));
    }

    @Test
    public void theLikesTabListsWhoLikedAndLikesFromThere() throws Exception {
        JsonObject event = Host.hostEvent("Likes", "2030-09-01 18:00");
        String eventId = event.get("id").getAsString();
        String photoId = Host.backend().postPhoto(Host.hostToken(event), eventId, "Cake",
                Files.readAllBytes(Paths.get("stubs/camera-frame.png"))).get("id").getAsString();
        // The host likes the photo directly on the backend, so the likes tab starts with one
        // liker.
        Host.backend().call("/events/" + eventId + "/photos/" + photoId + "/likes", Host.hostToken(event), new JsonObject());
        AMDFeedActivity feed = AMDFeedTest.openFeed(event.get("opt_in_token").getAsString());

        row(feed, "Cake").findViewById(R.id.amd_postPhotoStatsLikes).performClick();
        AMDInteractionActivity interaction = (AMDInteractionActivity) Host.next();
        assertEquals(0, tabs(interaction).getSelectedTabPosition());
        assertEquals("Likes (1)", tabs(interaction).getTabAt(0).getText().toString());
        assertEquals(Arrays.asList("Host"), entries(interaction, R.id.likesList));
        View like = interaction.findViewById(R.id.btn_like);
        // The viewer has not liked yet, so the tab's like button starts unselected.
        assertFalse(like.isSelected());

        like.performClick();
        Host.settle();
        takeNickname(interaction, "Nick");
        // The same button view is selected once the parked like goes out, and the new liker is
        // listed after the host.
        assertTrue(like.isSelected());
        assertEquals(Arrays.asList("Host", "Nick"), entries(interaction, R.id.likesList));
        assertEquals("Likes (2)", tabs(interaction).getTabAt(0).getText().toString());
        assertEquals(Arrays.asList(0), likesOnStandIn(photoId, AccountUtils.getAMDProfileId()));
    }
}
