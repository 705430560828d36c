/*
 * Drives event editing as the host. hostFeed signs the host in from settings and opens the event
 * from the past events; each test then opens AMDEditEventActivity from the sidebar card or the
 * information panel. Title, colour, sticker pack and cover changes must reach the backend, the
 * local provider tables and the open feed only once the apply question is answered yes. A cover
 * imported and removed before apply must leave the backend's placeholder. Backing out with changes
 * asks first, and leaving restores the old design. Helpers find dialogs by fragment tag and read
 * the saved event back from Host.backend().
 */
package com.allavo.ui.eventedit;

import static com.allavo.ui.dialog.login.AMDLoginSteps.approve;
import static com.allavo.ui.dialog.login.AMDLoginSteps.click;
import static com.allavo.ui.dialog.login.AMDLoginSteps.page;
import static com.allavo.ui.dialog.login.AMDLoginSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allavo.Host;
import com.allavo.R;
import com.allavo.mngrs.ThemeMngr;
import com.allavo.provider.AMDContract;
import com.allavo.ui.dialog.login.AMDLoginDialogFragment;
import com.allavo.ui.dialog.login.AMDLoginNativeFragment;
import com.allavo.ui.dialog.login.AMDLoginSteps;
import com.allavo.ui.dialog.stickers.AMDStickerPacksContainer;
import com.allavo.ui.entrance.AMDEntranceActivity;
import com.allavo.ui.entrance.AMDSettingsActivity;
import com.allavo.ui.live.AMDFeedActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Job 27: the host edits the event from the sidebar's event card or the information screen. */
@RunWith(RobolectricTestRunner.class)
public class AMDEditEventTest {
    /**
     * Relative path of a PNG used both as the image picked from the gallery and as the file
     * written for the crop result.
     */
    private static final String FRAME = "stubs/camera-frame.png";

    @After
    public void endProcess() {
        Host.endProcess();
    }

    /** The host signs in by e-mail on the entrance's settings, then opens the event from the past events. */
    private static AMDFeedActivity hostFeed(JsonObject event) throws Exception {
        AMDEntranceActivity entrance = AMDLoginSteps.launcher();
        entrance.findViewById(R.id.amd_entrance_page_settings).performClick();
        AMDSettingsActivity settings = (AMDSettingsActivity) Host.next();
        AMDLoginDialogFragment dialog = AMDLoginSteps.logInFromSettings(settings);
        click(dialog, R.id.amd_connectWithNative);
        click(dialog, R.id.amd_btn_have_an_account);
        View page = page(dialog, AMDLoginNativeFragment.class);
        type(page, R.id.amd_login_email, event.get("start_at").getAsString().replaceAll("\\D", "") + "@host.example");
        type(page, R.id.amd_login_password, "secret1");
        approve(page);
        // Back leaves settings for the entrance, where the past events list is opened next.
        settings.onBackPressed();
        Host.settle();
        entrance.findViewById(R.id.amd_past_events).performClick();
        ListView list = (ListView) Host.next().findViewById(R.id.events_list);
        // populateItems lays out the list rows so getChildAt can reach them. The first row after
        // the headers is taken as this event.
        shadowOf(list).populateItems();
        list.getChildAt(list.getHeaderViewsCount()).performClick();
        AMDFeedActivity feed = (AMDFeedActivity) Host.next();
        // 3000 ms lets the feed load before the tests tap its sidebar.
        Host.passTime(3000);
        return feed;
    }

    /**
     * Finds a DialogFragment by tag and returns its Dialog. A tag with no fragment ends in a
     * NullPointerException.
     */
    private static Dialog dialog(FragmentActivity activity, String tag) {
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Answers the edit screen's question (apply, or leave with changes) with that button. */
    private static Dialog answer(AMDEditEventActivity edit, int button) {
        // The question is a child fragment of the edit screen's fragment, tagged "edit", so
        // dialog() on the activity would not find it.
        Dialog question = ((DialogFragment) edit.getFragment().getChildFragmentManager().findFragmentByTag("edit")).getDialog();
        ((AlertDialog) question).getButton(button).performClick();
        // 2000 ms lets the save or the leave finish after the click. The dialog is returned so
        // callers can read its text.
        Host.passTime(2000);
        return question;
    }

    private static JsonObject onServer(JsonObject event) throws Exception {
        for (JsonObject e : Host.backend().events()) {
            // The ids are compared as JsonElements, so type and value must both match.
            if (e.get("id").equals(event.get("id"))) return e;
        }
        // Fails the test when no backend event has this id.
        throw new AssertionError("no event on the stand-in");
    }

    @Test
    public void theHostChangesTitleDesignCoverAndStickersAndTheFeedShowsThem() throws Exception {
        JsonObject event = Host.hostEvent("Garden party", "2030-10-01 18:00"); // red, the "Party" stickers
        String id = event.get("id").getAsString();
        AMDFeedActivity feed = hostFeed(event);
        feed.findViewById(R.id.amd_sidebarEventHolder).performClick();
        AMDEditEventActivity edit = (AMDEditEventActivity) Host.next();
        EditText name = (EditText) edit.findViewById(R.id.amd_editEventEventName);
        assertEquals("Garden party", name.getText().toString());
        name.setText("Garden feast");
        edit.findViewById(R.id.amd_editEventPurple).performClick();
        assertEquals("purple", ThemeMngr.getInstance().getTheme()); // applied at once

        edit.findViewById(R.id.amd_editEventSelectStickersLayout).performClick();
        Host.settle();
        ListView packs = (ListView) dialog(edit, "chooseStickers").findViewById(R.id.stickersList);
        assertEquals(2, packs.getCount()); // the stand-in's packs
        // Picks the position of the pack named "Calm" so the order of the two packs does not
        // matter: if it is not at 0, it is at 1.
        int calm = "Calm".equals(((AMDStickerPacksContainer) packs.getItemAtPosition(0)).getName()) ? 0 : 1;
        packs.performItemClick(null, calm, calm);

        edit.findViewById(R.id.amd_editEventCameraImageCover).performClick();
        Host.settle();
        dialog(edit, "choosePicture").findViewById(R.id.amd_coverPhotoDialogTakePhoto).performClick();
        // A cover photo goes through the camera screen and then the upload screen. Uploading must
        // close the camera screen as well.
        Activity camera = Host.next();
        camera.findViewById(R.id.takePhoto).performClick();
        Host.next().findViewById(R.id.amd_cameraUpload).performClick();
        Host.settle();
        assertTrue(camera.isDestroyed());

        // Apply asks a question first; only the positive answer saves, and the screen then closes.
        edit.findViewById(R.id.amd_editEventApplyBtn).performClick();
        Host.settle();
        answer(edit, DialogInterface.BUTTON_POSITIVE);
        assertTrue(edit.isDestroyed());
        JsonObject saved = onServer(event);
        assertEquals("Garden feast", saved.get("title").getAsString());
        assertEquals("purple", saved.get("design_id").getAsString());
        // The saved event must list exactly this one pack, so the tapped pack replaced the earlier
        // ones rather than being added beside them.
        assertEquals("[\"552fe45199b08813248b45c0\"]", saved.get("sticker_packs").toString());
        // A taken cover clears is_placeholder, and the image stored under its "original" key must
        // have bytes.
        assertFalse(saved.getAsJsonObject("cover_photo").get("is_placeholder").getAsBoolean());
        String cover = saved.getAsJsonObject("cover_photo").get("original").getAsString();
        assertTrue(Host.backend().image(cover).length > 0);
        // The local Events row must hold the new title and the same cover key as the backend.
        try (Cursor c = Host.app().getContentResolver().query(AMDContract.Events.buildEventUri(id), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Garden feast", c.getString(c.getColumnIndexOrThrow("title")));
            assertEquals(cover, c.getString(c.getColumnIndexOrThrow("original")));
        }
        // The local table of the event's sticker packs must hold the chosen pack.
        try (Cursor c = Host.app().getContentResolver().query(AMDContract.StickerPacksOfEvents.buildEventsUri(id), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("552fe45199b08813248b45c0", c.getString(c.getColumnIndexOrThrow("pack_id")));
        }
        // The open feed shows the new title and keeps the purple theme after the edit screen
        // closed.
        assertEquals("Garden feast", ((TextView) feed.findViewById(R.id.amdHeaderTextView)).getText().toString());
        assertEquals("purple", ThemeMngr.getInstance().getTheme());
    }

    @Test
    public void aCoverImportedAndRemovedAgainIsNotSent() throws Exception {
        JsonObject event = Host.hostEvent("Book club", "2030-10-02 18:00");
        AMDFeedActivity feed = hostFeed(event);
        feed.findViewById(R.id.amd_sidebar_information).performClick();
        // 500 ms lets the information panel open before its edit button is tapped.
        Host.passTime(500);
        feed.findViewById(R.id.amd_editEvent).performClick();
        AMDEditEventActivity edit = (AMDEditEventActivity) Host.next();
        edit.findViewById(R.id.amd_editEventCameraImageCover).performClick();
        Host.settle();
        dialog(edit, "choosePicture").findViewById(R.id.amd_coverPhotoDialogChooseFromLibrary).performClick();
        Activity upload = Host.next();
        // The gallery app returns the picked image, then the crop app writes its square.
        Intent pick = shadowOf(Host.app()).getNextStartedActivity();
        // The upload screen asked the gallery with ACTION_PICK. The result is sent back carrying
        // the PNG's file URI.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(FRAME).getAbsoluteFile())));
        Host.settle();
        Intent crop = shadowOf(Host.app()).getNextStartedActivity();
        // The crop intent names its output file in MediaStore.EXTRA_OUTPUT. The PNG is copied
        // there before RESULT_OK is returned with no data.
        String square = ((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        Files.copy(Paths.get(FRAME), Paths.get(square));
        shadowOf(upload).receiveResult(crop, Activity.RESULT_OK, null);
        Host.settle();
        // Uploading makes the cropped square the pending cover.
        upload.findViewById(R.id.amd_cameraUpload).performClick();
        Host.settle();

        edit.findViewById(R.id.amd_editEventCameraImageCover).performClick();
        Host.settle();
        // Removing the photo must delete the cropped file before anything is sent.
        dialog(edit, "choosePicture").findViewById(R.id.amd_coverPhotoDialogRemovePhoto).performClick();
        Host.settle();
        assertFalse(new File(square).exists());
        ((EditText) edit.findViewById(R.id.amd_editEventEventName)).setText("Reading club");
        // Only the title change is applied, so the backend's cover must still be a placeholder.
        edit.findViewById(R.id.amd_editEventApplyBtn).performClick();
        Host.settle();
        answer(edit, DialogInterface.BUTTON_POSITIVE);
        assertTrue(edit.isDestroyed());
        JsonObject saved = onServer(event);
        assertEquals("Reading club", saved.get("title").getAsString());
        assertTrue(saved.getAsJsonObject("cover_photo").get("is_placeholder").getAsBoolean());
    }

    @Test
    public void backWithChangesAsksFirstAndLeavingRestoresTheDesign() throws Exception {
        JsonObject event = Host.hostEvent("Picnic", "2030-10-03 18:00"); // red
        AMDFeedActivity feed = hostFeed(event);
        feed.findViewById(R.id.amd_sidebarEventHolder).performClick();
        AMDEditEventActivity edit = (AMDEditEventActivity) Host.next();
        // Blue goes into ThemeMngr at once, although the event's design is red.
        edit.findViewById(R.id.amd_editEventBlue).performClick();
        assertEquals("blue", ThemeMngr.getInstance().getTheme());

        edit.onBackPressed();
        Host.settle();
        // The negative answer keeps the edit screen open and leaves the blue theme in place.
        Dialog question = answer(edit, DialogInterface.BUTTON_NEGATIVE); // stay
        // The question shown on back must carry the amd_edit_event_hit_back text.
        assertEquals(edit.getString(R.string.amd_edit_event_hit_back),
                ((TextView) question.findViewById(R.id.amd_dialog_content)).getText().toString());
        assertFalse(edit.isFinishing());
        assertEquals("blue", ThemeMngr.getInstance().getTheme());

        edit.onBackPressed();
        Host.settle();
        // Leaving puts red back in ThemeMngr, and the backend's design stays red.
        answer(edit, DialogInterface.BUTTON_POSITIVE); // leave
        assertTrue(edit.isDestroyed());
        assertEquals("red", ThemeMngr.getInstance().getTheme());
        assertEquals("red", onServer(event).get("design_id").getAsString());
    }
}
