/*
 * Robolectric tests of the single-photo screen and of the item menu on feed rows and on that
 * screen: opening a photo full screen, zooming by double tap, sliding the caption panel, liking
 * and unliking, listing likers, and the share, save, delete and report actions. The helpers menu,
 * choose and confirm all act on ShadowAlertDialog's latest dialog, so each must be called right
 * after the dialog it reads has appeared. MediaStore is a content provider that the save test
 * registers under the authority media, and it records every call it gets. Most tests use the demo
 * event; the delete test builds its own event, a guest and the guest's status, and logs in as the
 * host.
 */
package com.allavo.ui.singlephoto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.allavo.Host;
import com.allavo.R;
import com.allavo.ui.dialog.login.AMDLoginDialogFragment;
import com.allavo.ui.dialog.login.AMDLoginNativeFragment;
import com.allavo.ui.event.AMDInteractionActivity;
import com.allavo.ui.interaction.AMDInteractionTest;
import com.allavo.ui.live.AMDFeedActivity;
import com.allavo.ui.live.AMDFeedTest;
import com.allavo.util.AccountUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 18-22: the single-photo screen, and sharing, saving, deleting and reporting through the item menu. */
@RunWith(RobolectricTestRunner.class)
public class AMDSinglePhotoTest {
    /**
     * Captions of the demo's photo and status, used to find their rows and to compare the screen's
     * text.
     */
    private static final String DEMO_PHOTO = "The first photo of the demo #demo";
    private static final String DEMO_STATUS = "Welcome to the demo event! #demo";

    @After
    public void endProcess() throws Exception {
        Host.endProcess();
    }

    /** Android's media store, as far as the media scanner asks it: it records the files scanned. */
    public static class MediaStore extends ContentProvider {
        /**
         * The list is static, so entries add up over every call in one process; the save test
         * compares it with exactly one entry.
         */
        static final List<String> scanned = new ArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Each call is recorded as "method arg", for example scan_file followed by a file's
            // path. The answer is a media uri numbered by the count so far, so the first call gets
            // .../media/1.
            scanned.add(method + " " + arg);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + scanned.size()));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded. The other operations are not used by
            // these tests and return null or 0.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A tap on the feed row's photo opens it full screen. */
    private static AMDSinglePhotoActivity open(AMDFeedActivity feed, String caption) {
        // AMDInteractionTest.row finds the feed row by its caption. The photo's click starts the
        // single-photo activity, which Host.next() returns.
        AMDInteractionTest.row(feed, caption).findViewById(R.id.event_photo).performClick();
        AMDSinglePhotoActivity photo = (AMDSinglePhotoActivity) Host.next();
        Host.passTime(1000);
        return photo;
    }

    /** The item menu that the button opens, as the titles of the actions it offers. */
    private static List<String> menu(View button) {
        button.performClick();
        Host.settle();
        // The list is read from the latest dialog, so the titles come back in the order they are
        // shown.
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) titles.add(list.getAdapter().getItem(i).toString());
        return titles;
    }

    private static void choose(String action) {
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every item whose title equals the action is clicked; a title that is absent clicks
            // nothing and fails nothing here.
            if (list.getAdapter().getItem(i).toString().equals(action)) shadowOf(list).performItemClick(i);
        }
        Host.settle();
    }

    private static void confirm() {
        // Presses the positive button of the latest dialog, which is the delete or report
        // question, then passes a second for what follows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.passTime(1000);
    }

    private static void doubleTap(View view) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 2; i++) {
            // Two down-up pairs at the same point, 100 ms apart, each press lasting 30 ms, which
            // the view receives as a double tap.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_DOWN, 100, 100, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100 + 30, MotionEvent.ACTION_UP, 100, 100, 0));
        }
        Host.passTime(1000);
    }

    private static float scale(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        // Only the X scale of the image matrix is read; for example, after one double tap it is
        // 2.5 times the fitted scale.
        return values[Matrix.MSCALE_X];
    }

    private static int top(View view) {
        int[] at = new int[2];
        // getLocationInWindow fills the array with [x, y]; the top is index 1.
        view.getLocationInWindow(at);
        return at[1];
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The host of the event logs in with email and password from the settings, then goes back to
     * the feed (Host.hostEvent signed the host up with the digits of the start, password secret1).
     */
    private static void logInAsHost(AMDFeedActivity feed, String startAt) {
        feed.findViewById(R.id.amd_sidebar_settings).performClick();
        Activity settings = Host.next();
        settings.findViewById(R.id.amd_login_btn).performClick();
        Host.passTime(100);
        // The login dialog fragment is found by the tag "Login" in the settings screen's fragment
        // manager.
        AMDLoginDialogFragment login = (AMDLoginDialogFragment) ((FragmentActivity) settings).getSupportFragmentManager().findFragmentByTag("Login");
        View dialog = login.getDialog().getWindow().getDecorView();
        // First the native login, then the "have an account" choice, each given a second to show.
        dialog.findViewById(R.id.amd_connectWithNative).performClick();
        Host.passTime(1000);
        dialog.findViewById(R.id.amd_btn_have_an_account).performClick();
        Host.passTime(1000);
        for (Fragment page : login.getChildFragmentManager().getFragments()) {
            if (!(page instanceof AMDLoginNativeFragment)) continue;
            View v = page.getView();
            ((EditText) v.findViewById(R.id.amd_login_email).findViewById(R.id.amd_styledEditText)).setText(startAt.replaceAll("\\D", "") + "@host.example");
            ((EditText) v.findViewById(R.id.amd_login_password).findViewById(R.id.amd_styledEditText)).setText("secret1");
            v.findViewById(R.id.amd_throbber_btn).performClick();
        }
        Host.settle();
        Host.passTime(2500);
        // Back from settings returns to the feed, where the menus now belong to the logged-in
        // host.
        settings.onBackPressed();
        Host.passTime(1000);
    }

    @Test
    public void aTappedPhotoOpensFullScreenToZoomReadLikeAndComment() throws Exception {
        AMDFeedActivity feed = AMDFeedTest.openFeed(Host.backend().demoToken());
        AMDSinglePhotoActivity photo = open(feed, DEMO_PHOTO);
        ImageView image = (ImageView) photo.findViewById(R.id.imageView);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        assertEquals(DEMO_PHOTO, text(photo, R.id.amd_spvCaptionText));
        assertEquals("Demo Host", text(photo, R.id.amd_spvUserName));
        // With no likes yet, the comments line reads "Be the first to like this".
        assertEquals("Be the first to like this", text(photo, R.id.amd_spvComments));

        View overlay = photo.findViewById(R.id.amd_spvInteractionElements);
        // The first double tap zooms to 2.5 times the fitted scale and hides the overlay; the
        // second returns to the fitted scale and shows the overlay again, each within 0.01.
        float fitted = scale(image);
        doubleTap(image);
        assertEquals(fitted * 2.5f, scale(image), 0.01f);
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        doubleTap(image);
        assertEquals(fitted, scale(image), 0.01f);
        assertEquals(View.VISIBLE, overlay.getVisibility());

        View caption = photo.findViewById(R.id.amd_spvUserPhoto);
        // The panel is the parent of the user photo view and also holds the caption and the name.
        View panel = (View) caption.getParent();
        int window = photo.getWindow().getDecorView().getHeight();
        assertTrue(top(panel) < window); // the caption's strip shows at the window's bottom
        float down = panel.getTranslationY();
        panel.performClick();
        Host.passTime(1000);
        assertTrue(panel.getTranslationY() < down); // the caption panel slides up, caption and name into the window
        // After the slide, the caption text and the name must each end within the window's height.
        for (int id : new int[]{R.id.amd_spvCaptionText, R.id.amd_spvUserName}) {
            assertTrue(top(photo.findViewById(id)) + photo.findViewById(id).getHeight() <= window);
        }

        photo.findViewById(R.id.amd_spvLikeBtn).performClick();
        Host.settle();
        // AMDInteractionTest.takeNickname gives the nickname "Nick", which later appears in the
        // likers list.
        AMDInteractionTest.takeNickname(photo, "Nick");
        assertTrue(photo.findViewById(R.id.amd_spvLikeBtn).isSelected());
        assertEquals("1 Like", text(photo, R.id.amd_spvLikes));
        // The backend's like records the device's profile id as user and the photo's id as
        // subject.
        JsonObject like = Host.backend().items("like").get(0);
        assertEquals(AccountUtils.getAMDProfileId(), like.get("user").getAsString());
        assertEquals(Host.backend().items("photo").get(0).get("id").getAsString(), like.get("subject").getAsString());
        photo.findViewById(R.id.amd_spvLikeBtn).performClick(); // unlike, and like again: the screen follows the provider
        assertEquals("Be the first to like this", text(photo, R.id.amd_spvComments));
        Host.passTime(1000);
        // Unliking keeps the server's like record and marks it softDeleted = 1.
        assertEquals(1, Host.backend().items("like").get(0).get("softDeleted").getAsInt());
        photo.findViewById(R.id.amd_spvLikeBtn).performClick();
        Host.passTime(1000);
        assertTrue(photo.findViewById(R.id.amd_spvLikeBtn).isSelected());
        assertEquals("1 Like", text(photo, R.id.amd_spvLikes));

        // Tapping the likes count opens the interaction screen, whose likes list has "Nick" in its
        // first row.
        photo.findViewById(R.id.amd_spvLikes).performClick();
        AMDInteractionActivity likers = (AMDInteractionActivity) Host.next();
        ListView list = (ListView) likers.findViewById(R.id.likesList);
        assertEquals("Nick", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.amd_postUserName)).getText().toString());
        likers.onBackPressed();
        Host.passTime(500);
        photo.findViewById(R.id.amd_spvCommentBtn).performClick();
        AMDInteractionActivity comments = (AMDInteractionActivity) Host.next();
        // The comment button opens the same interaction screen, but on page 1 of its pager.
        assertEquals(1, ((ViewPager) comments.findViewById(R.id.amd_interaction_pager)).getCurrentItem());
    }

    @Test
    public void shareSendsTheGalleryLinkOfThePhoto() throws Exception {
        AMDFeedActivity feed = AMDFeedTest.openFeed(Host.backend().demoToken());
        // The expected link is taken from the backend's own photo item, under _links.gallery.href.
        String link = Host.backend().items("photo").get(0).getAsJsonObject("_links").getAsJsonObject("gallery").get("href").getAsString();
        // The feed row's share button starts a chooser that wraps a SEND intent with the text "A
        // photo from Demo Event: " followed by the link.
        AMDInteractionTest.row(feed, DEMO_PHOTO).findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("A photo from Demo Event: " + link, send.getStringExtra(Intent.EXTRA_TEXT));

        AMDSinglePhotoActivity photo = open(feed, DEMO_PHOTO);
        menu(photo.findViewById(R.id.amd_spvThreeDotsBtn));
        choose("Share");
        // The first started intent was taken above, so this returns the intent started by the
        // menu's Share, which must carry the same text.
        send = shadowOf(Host.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("A photo from Demo Event: " + link, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void saveCopiesTheOriginalIntoTheAppFolderAndScansIt() throws Exception {
        // Registering MediaStore under the authority media makes the scan request land in it.
        Robolectric.setupContentProvider(MediaStore.class, "media");
        AMDFeedActivity feed = AMDFeedTest.openFeed(Host.backend().demoToken());
        JsonObject item = Host.backend().items("photo").get(0);
        AMDSinglePhotoActivity photo = open(feed, DEMO_PHOTO);
        menu(photo.findViewById(R.id.amd_spvThreeDotsBtn));
        choose("Save photo");
        Host.passTime(2000);
        // The expected file is AllaVo/<created_at>_<profile id>.jpg under external storage.
        File saved = new File(Environment.getExternalStorageDirectory(),
                "AllaVo/" + item.get("created_at").getAsLong() + "_" + AccountUtils.getAMDProfileId() + ".jpg");
        byte[] original = Host.backend().image(item.getAsJsonObject("urls").get("original").getAsString());
        // The saved bytes must equal the backend's original image exactly.
        assertArrayEquals(original, Files.readAllBytes(saved.toPath()));
        // Exactly one scan_file call, carrying the saved file's absolute path.
        assertEquals(Arrays.asList("scan_file " + saved.getAbsolutePath()), MediaStore.scanned);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Done", shadowOf(done).getTitle().toString());
        assertEquals("The photo was saved to your gallery", shadowOf(done).getMessage().toString());
    }

    @Test
    public void theHostDeletesTheirPhotoAndAGuestsStatus() throws Exception {
        // The start also determines the host's login email in logInAsHost, so the event and the
        // login must use the same string.
        String start = "2030-09-01 18:00";
        JsonObject event = Host.hostEvent("Mine", start);
        String eventId = event.get("id").getAsString();
        String photoId = Host.backend().postPhoto(Host.hostToken(event), eventId, "Host photo",
                Files.readAllBytes(Paths.get("stubs/camera-frame.png"))).get("id").getAsString();
        JsonObject guest = new JsonObject();
        guest.addProperty("email", "guest@guest.example");
        guest.addProperty("password", "secret1");
        guest.addProperty("full_name", "Guest");
        // The guest signs up through signUpHost and then opts in with the event's token, so the
        // guest's status is another user's item in this event.
        String guestToken = Host.backend().signUpHost(guest);
        Host.backend().call("/opt-in/" + event.get("opt_in_token").getAsString(), guestToken, new JsonObject());
        JsonObject status = new JsonObject();
        status.addProperty("text", "Hello from a guest");
        String statusId = Host.backend().call("/events/" + eventId + "/statuses", guestToken, status).get("id").getAsString();
        AMDFeedActivity feed = AMDFeedTest.openFeed(event.get("opt_in_token").getAsString());
        // The feed opens first, then the user logs in as host; the menus checked below are the
        // host's.
        logInAsHost(feed, start);

        // A moderator may delete anyone's item, and may report another's.
        View options = AMDInteractionTest.row(feed, "Hello from a guest").findViewById(R.id.amd_postOptions);
        assertEquals(Arrays.asList("Report status", "Delete status"), menu(options));
        choose("Delete status");
        confirm();

        AMDSinglePhotoActivity photo = open(feed, "Host photo");
        // On the host's own photo the menu offers Share, Save and Delete, and no Report.
        assertEquals(Arrays.asList("Share", "Save photo", "Delete photo"), menu(photo.findViewById(R.id.amd_spvThreeDotsBtn)));
        choose("Delete photo");
        assertEquals("Are you sure you want to delete this photo?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        // Deleting finishes the photo screen with the result extra single_photo_action set to
        // "delete", and afterwards the feed shows no rows at all.
        assertTrue(photo.isFinishing());
        assertEquals("delete", shadowOf(photo).getResultIntent().getStringExtra("single_photo_action"));

        assertEquals(Arrays.asList(), AMDFeedTest.rows(feed));
        // The local provider keeps the rows and marks them soft_deleted = 1. Only the first row of
        // each table is read.
        for (String table : new String[]{"photos", "statuses"}) {
            Cursor c = feed.getContentResolver().query(Uri.parse("content://com.allavo/" + table), new String[]{"soft_deleted"}, null, null, null);
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
            c.close();
        }
        // On the server the deleted ids carry soft_delete = 1; the server field name differs from
        // the local soft_deleted.
        for (JsonObject item : Host.backend().items("photo")) {
            if (item.get("id").getAsString().equals(photoId)) assertEquals(1, item.get("soft_delete").getAsInt());
        }
        for (JsonObject item : Host.backend().items("status")) {
            if (item.get("id").getAsString().equals(statusId)) assertEquals(1, item.get("soft_delete").getAsInt());
        }
    }

    @Test
    public void aReportHidesTheItemAndReachesTheStandIn() throws Exception {
        AMDFeedActivity feed = AMDFeedTest.openFeed(Host.backend().demoToken());
        String statusId = null;
        // The status's id is looked up by its text among the backend's statuses.
        for (JsonObject status : Host.backend().items("status")) {
            if (status.get("text").getAsString().equals(DEMO_STATUS)) statusId = status.get("id").getAsString();
        }
        menu(AMDInteractionTest.row(feed, DEMO_STATUS).findViewById(R.id.amd_postOptions));
        choose("Report status");
        assertEquals("Report this status as inappropriate?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        // The reported status disappears from the feed rows, and its local row, found by id, is
        // marked soft_deleted = 1.
        assertTrue(!AMDFeedTest.rows(feed).contains("Demo Host: " + DEMO_STATUS));
        Cursor c = feed.getContentResolver().query(Uri.parse("content://com.allavo/statuses"), new String[]{"soft_deleted"},
                "id=?", new String[]{statusId}, null);
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(0));
        c.close();
        // The backend records exactly one report, in the form "statuses/<id> by <profile id>".
        assertEquals(Arrays.asList("statuses/" + statusId + " by " + AccountUtils.getAMDProfileId()), Host.backend().reports());
    }

    @Test
    public void theMenuOffersAGuestOnlyWhatIsAllowedOnOthersItems() throws Exception {
        AMDFeedActivity feed = AMDFeedTest.openFeed(Host.backend().demoToken());
        // As a guest on the demo event, the user gets Save and Report on another user's photo and
        // only Report on another user's status; the single-photo menu adds Share in front.
        assertEquals(Arrays.asList("Save photo", "Report photo"),
                menu(AMDInteractionTest.row(feed, DEMO_PHOTO).findViewById(R.id.amd_postOptions)));
        assertEquals(Arrays.asList("Report status"),
                menu(AMDInteractionTest.row(feed, DEMO_STATUS).findViewById(R.id.amd_postOptions)));
        AMDSinglePhotoActivity photo = open(feed, DEMO_PHOTO);
        assertEquals(Arrays.asList("Share", "Save photo", "Report photo"), menu(photo.findViewById(R.id.amd_spvThreeDotsBtn)));
    }
}
