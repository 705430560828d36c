/*
 * Robolectric tests follow a guest from an event link through the feed's camera button to the
 * upload screen. They then check what the backend holds and what the feed, toasts and
 * notifications show. openCamera hosts a new event and stores it and the feed in fields that
 * heldPhotos and assertFeedShows read later, so every test must start with openCamera, or with
 * pick, which calls it. Uploaded images pass through JPEG, so the tests compare single pixels, the
 * centre or a corner, within assertColour's tolerance instead of comparing whole bitmaps.
 */
package com.allavo.ui.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.allavo.Host;
import com.allavo.HostNotificationManager;
import com.allavo.R;
import com.allavo.receivers.push.AMDPushIntentReceiverTest;
import com.allavo.ui.almalence.AMDNewCameraActivity;
import com.allavo.ui.entrance.AMDEntranceActivity;
import com.allavo.ui.event.AMDStatusActivityTest;
import com.allavo.ui.interaction.AMDInteractionTest;
import com.allavo.ui.live.AMDFeedActivity;
import com.allavo.ui.live.AMDFeedTest;
import com.allavo.ui.singlephoto.AMDSinglePhotoActivity;
import com.aviary.android.feather.sdk.FeatherActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import it.sephiroth.android.library.widget.HListView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 11-13 and 44: a photo from the camera or the gallery, its caption, effects and upload notifications. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AMDTakePhotoTest {
    /**
     * Set by openCamera. assertFeedShows reads its rows, and the tests read string resources
     * through it.
     */
    private AMDFeedActivity feed;
    /**
     * Set by openCamera. heldPhotos compares each held photo's event field with this event's id.
     */
    private JsonObject event;

    /**
     * JUnit runs this after every test, including one that failed, so Host.endProcess always runs
     * before the next test starts.
     */
    @After
    public void endProcess() throws Exception {
        Host.endProcess();
    }

    /** The feed's camera button of a new event, opened by its link; the guest grants what the camera asks for. */
    private AMDNewCameraActivity openCamera(String title) throws Exception {
        // Each call hosts a new event, so heldPhotos, which filters by this event's id, counts
        // only the photos of the current test's event.
        event = Host.hostEvent(title, "2030-10-01 18:00");
        // Launching the entrance with the event's opt-in token opens the event as its link would;
        // the activity started next is the feed.
        Host.launch(AMDEntranceActivity.class, new Intent(Intent.ACTION_MAIN).putExtra("opt_in_token", event.get("opt_in_token").getAsString()));
        feed = (AMDFeedActivity) Host.next();
        // Gives the feed 3000 ms of simulated time to load before its camera button is pressed.
        Host.passTime(3000);
        feed.findViewById(R.id.amd_feedCameraButton).performClick();
        Host.passTime(300);
        // Pressing the button must first ask for the camera permission; only after the grant does
        // Host.next return the camera activity.
        assertTrue(Arrays.asList(shadowOf(feed).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));
        Host.grantRequestedPermissions(feed);
        return (AMDNewCameraActivity) Host.next();
    }

    /** Waits until the upload screen shows its photo (made off the main thread). */
    private static void shown(AMDUploadPhotoActivity screen) {
        // Polls in 100 ms steps for at most 50 rounds, that is 5000 ms of simulated time, and
        // stops early once the cover is gone; the assert below fails if it never went.
        for (int i = 0; i < 50 && screen.findViewById(R.id.amd_upload_photo_cover).getVisibility() != View.GONE; i++) Host.passTime(100);
        assertEquals(View.GONE, screen.findViewById(R.id.amd_upload_photo_cover).getVisibility());
    }

    /** Captions the photo on the upload screen and uploads it under a nickname. */
    private static void upload(AMDUploadPhotoActivity screen, String caption) {
        ((EditText) screen.findViewById(R.id.cameraCaption)).setText(caption);
        // Upload is pressed before a nickname exists, so the screen asks for one, and takeNickname
        // answers as the guest.
        screen.findViewById(R.id.amd_cameraUpload).performClick();
        Host.settle();
        AMDInteractionTest.takeNickname(screen, "Dana");
        // The toast shows that the upload started once the nickname was given.
        assertEquals(screen.getString(R.string.amd_uploading_photo), ShadowToast.getTextOfLatestToast());
        // 7000 ms leaves 1000 ms past that 6 s request for the new photo to reach the feed.
        Host.passTime(7000); // the feed asks for newer items 6 s after the camera closed
    }

    /**
     * Returns every photo in the backend whose event id matches the current event; the list is
     * empty when nothing was uploaded, as in the refused pick.
     */
    private List<JsonObject> heldPhotos() throws Exception {
        List<JsonObject> photos = new ArrayList<>();
        for (JsonObject photo : Host.backend().items("photo")) {
            if (photo.get("event").getAsString().equals(event.get("id").getAsString())) photos.add(photo);
        }
        return photos;
    }

    /** The one photo the stand-in holds for the event, with its caption. */
    private JsonObject heldPhoto(String caption) throws Exception {
        List<JsonObject> photos = heldPhotos();
        // Requires exactly one photo, so the test fails on a duplicate upload as well as on a
        // missing one.
        assertEquals(1, photos.size());
        assertEquals(caption, photos.get(0).get("caption").getAsString());
        return photos.get(0);
    }

    /** The image of a photo as the stand-in holds it. */
    private static Bitmap image(JsonObject photo) throws Exception {
        // The photo's feed-size URL is the key under which the backend keeps the image bytes.
        byte[] bytes = Host.backend().image(photo.getAsJsonObject("urls").get("feed").getAsString());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static int centre(Bitmap bitmap) {
        // Integer division picks the middle pixel; for the 40 by 40 crop this is pixel (20, 20).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Colours equal up to what JPEG changes. */
    private static void assertColour(int expected, int actual) {
        // Shifts 0, 8 and 16 compare the three colour bytes and skip alpha, allowing each to
        // differ by up to 16. For example, 0x2196F3 against 0x2497EE differs by 5, 1 and 3 and
        // passes.
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Integer.toHexString(actual), Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) <= 16);
        }
    }

    /** The feed shows the photo (its caption, by the nickname) with the image the stand-in holds. */
    private void assertFeedShows(String caption, Bitmap held) {
        // The feed must hold exactly one row, made of the nickname, a colon and the caption.
        assertEquals(Arrays.asList("Dana: " + caption), AMDFeedTest.rows(feed));
        ImageView photo = (ImageView) AMDFeedTest.rowViews(feed).get(0).findViewById(R.id.event_photo);
        Host.passTime(1000); // the image loads
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // Equal widths show that the feed got the held image at its held size, and the centre
        // colour ties the image's content to it.
        assertEquals(held.getWidth(), shown.getWidth());
        assertColour(centre(held), centre(shown));
    }

    @Test
    public void aPhotoWithAStickerIsUploadedWithProgressAndShowsInTheFeed() throws Exception {
        AMDNewCameraActivity camera = openCamera("Camera");
        HListView strip = (HListView) camera.findViewById(R.id.listview);
        assertEquals(4, strip.getAdapter().getCount()); // the event's sticker pack
        ((ViewGroup) strip.getChildAt(0)).getChildAt(0).findViewById(R.id.amd_image).performClick();
        String sticker = ((AMDStickersListAdapter) strip.getAdapter()).getActiveOverlay().getOriginalUrl();
        camera.findViewById(R.id.takePhoto).performClick();
        AMDUploadPhotoActivity screen = (AMDUploadPhotoActivity) Host.next();
        shown(screen); // with the sticker fused onto the frame
        upload(screen, "Cheers #party");
        // Uploading also closes the camera that sits behind the upload screen.
        assertTrue(camera.isDestroyed());

        JsonObject photo = heldPhoto("Cheers #party");
        Bitmap held = image(photo);
        // The held photo's corner is compared with this file's corner and its centre with the
        // sticker's centre. So the sticker must cover the middle of the frame but not the corner.
        Bitmap frame = BitmapFactory.decodeFile("stubs/camera-frame.png");
        byte[] stickerBytes = Host.backend().image(sticker);
        assertColour(centre(BitmapFactory.decodeByteArray(stickerBytes, 0, stickerBytes.length)), centre(held));
        assertColour(frame.getPixel(0, 0), held.getPixel(0, 0));
        assertFeedShows("Cheers #party", held);

        // The upload's progress, then its end with a share action, under one id.
        List<Notification> posted = HostNotificationManager.posted;
        // The last notification posted is the upload's end, and indexOf finds the first one posted
        // under the same id, which must be the progress one.
        int id = HostNotificationManager.ids.get(posted.size() - 1);
        Notification progress = posted.get(HostNotificationManager.ids.indexOf(id));
        assertEquals(feed.getString(R.string.amd_upload_in_progress), progress.extras.getString(Notification.EXTRA_TEXT));
        // A progress above zero shows that an actual progress update was posted before the end.
        assertTrue(progress.extras.getInt(Notification.EXTRA_PROGRESS) > 0);
        Notification done = posted.get(posted.size() - 1);
        assertEquals(feed.getString(R.string.amd_upload_complete), done.extras.getString(Notification.EXTRA_TEXT));
        // A maximum of 0 means the end notification no longer carries a progress bar.
        assertEquals(0, done.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertEquals(feed.getString(R.string.amd_share), done.actions[0].title.toString());
        // The share action's PendingIntent is unwrapped through its shadow to the intent it would
        // send.
        Intent share = shadowOf(done.actions[0].actionIntent).getSavedIntent();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must contain the photo's gallery link, as the backend holds it.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(
                photo.getAsJsonObject("_links").getAsJsonObject("gallery").get("href").getAsString()));
        // A tap on it opens the photo from the feed.
        List<Activity> opened = AMDPushIntentReceiverTest.tap(done);
        assertEquals(Arrays.<Class<?>>asList(AMDSinglePhotoActivity.class), AMDPushIntentReceiverTest.classes(opened));
        // The single-photo screen must open on this exact photo, matched by its id in the backend.
        assertEquals(photo.get("id").getAsString(), ((AMDSinglePhotoActivity) opened.get(0)).getCurrentItem().getId());
    }

    /** The camera's gallery button, and the gallery app's answer to the upload screen's pick. */
    private AMDUploadPhotoActivity pick(String title, Uri picked) throws Exception {
        // The picked URI comes back as the gallery's answer; after that, the screen carries on by
        // itself, either to the crop step or to a refusal.
        AMDNewCameraActivity camera = openCamera(title);
        camera.findViewById(R.id.buttonGallery).performClick();
        AMDUploadPhotoActivity screen = (AMDUploadPhotoActivity) Host.next();
        // The upload screen asks for an image as soon as it opens; taking that request here lets
        // the answer go back with the same intent.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Host.settle();
        return screen;
    }

    @Test
    public void aPhotoFromTheGalleryIsCroppedAndUploaded() throws Exception {
        Uri picked = Uri.parse("content://media/external/images/media/7");
        AMDUploadPhotoActivity screen = pick("Gallery", picked);
        // The crop app crops the picked image into the file it was given.
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The crop request must point at the picked image and ask for a square, with an aspect of
        // 1 to 1.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked, crop.getData());
        assertEquals(1, crop.getIntExtra("aspectX", 0));
        assertEquals(1, crop.getIntExtra("aspectY", 0));
        // A 40 by 40 image of one colour, written as JPEG into the output file, is what the crop
        // app leaves behind; its width and colour are checked later on the held photo.
        Bitmap cropped = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(0xFF2196F3);
        try (OutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data, so the screen can only get the cropped image from the output
        // file.
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
        shown(screen);
        upload(screen, "From my phone");

        Bitmap held = image(heldPhoto("From my phone"));
        assertEquals(40, held.getWidth());
        assertColour(0xFF2196F3, centre(held));
        assertFeedShows("From my phone", held);
        assertEquals(feed.getString(R.string.amd_upload_complete),
                HostNotificationManager.posted.get(HostNotificationManager.posted.size() - 1).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aPickFromPicasaIsRefused() throws Exception {
        // An https URL is used instead of a content URI, and the screen must refuse it.
        AMDUploadPhotoActivity screen = pick("Picasa", Uri.parse("https://lh5.googleusercontent.com/abc/photo.jpg"));
        // The refusal comes as a dialog activity with its message, and the upload screen closes.
        Activity dialog = Host.next();
        assertTrue(dialog instanceof AMDCameraDialogActivity);
        assertTrue(screen.isDestroyed());
        assertEquals(dialog.getString(R.string.amd_importing_from_picassa_is_currently_not_supported),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Nothing at all was uploaded for this event.
        assertEquals(0, heldPhotos().size());
    }

    @Test
    public void theEffectsEditorGetsThePhotoAndWhatItReturnsIsShownAndUploaded() throws Exception {
        AMDNewCameraActivity camera = openCamera("Effects");
        // The camera was started with an output file; the editor must receive this same path.
        Uri file = camera.getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        camera.findViewById(R.id.takePhoto).performClick();
        AMDUploadPhotoActivity screen = (AMDUploadPhotoActivity) Host.next();
        shown(screen);
        ImageView image = (ImageView) screen.findViewById(R.id.upload_image);
        Bitmap before = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The magic-wand button opens the effects editor on that file.
        screen.findViewById(R.id.amd_cameraMagicWand).performClick();
        Activity editor = Host.next();
        assertTrue(editor instanceof FeatherActivity);
        assertEquals(file.getPath(), editor.getIntent().getData().getPath());
        Bitmap after = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertNotSame(before, after); // decoded anew from the editor's output
        // The editor's output keeps the photo's width.
        assertEquals(before.getWidth(), after.getWidth());
        upload(screen, "Edited");

        Bitmap held = image(heldPhoto("Edited"));
        // The upload carries the image that came back from the editor, not the one shown before.
        assertColour(centre(after), centre(held));
        assertFeedShows("Edited", held);
    }

    @Test
    public void theCaptionKeeps140CharactersAndFourLines() throws Exception {
        AMDNewCameraActivity camera = openCamera("Caption");
        camera.findViewById(R.id.takePhoto).performClick();
        EditText caption = (EditText) Host.next().findViewById(R.id.cameraCaption);
        // Appends 145 characters against the limit of 140; the last 5 are dropped, and a toast
        // says there is no room.
        for (int i = 0; i < 145; i++) caption.append("x");
        assertEquals(140, caption.getText().length());
        assertEquals("no more room", ShadowToast.getTextOfLatestToast());

        caption.setText("");
        // Each letter is followed by an Enter press, but only three Enters are kept. So d and e
        // end up on the fourth line together.
        for (String line : new String[]{"a", "b", "c", "d", "e"}) {
            caption.append(line);
            caption.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            caption.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        }
        assertEquals("a\nb\nc\nde", caption.getText().toString());
    }
}
