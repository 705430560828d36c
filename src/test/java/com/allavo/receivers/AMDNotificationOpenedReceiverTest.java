package com.allavo.receivers;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.allavo.Host;
import com.allavo.R;
import com.allavo.receivers.push.AMDPushIntentReceiverTest;
import com.allavo.ui.live.AMDFeedActivity;
import com.allavo.ui.live.AMDFeedTest;
import com.allavo.ui.singlephoto.AMDSinglePhotoActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** Job 44's tap: the notification of a finished upload opens the photo. */
@RunWith(RobolectricTestRunner.class)
public class AMDNotificationOpenedReceiverTest {

    @After
    public void endProcess() throws Exception {
        Host.endProcess();
    }

    @Test
    public void theTapOnAFinishedUploadOpensThePhotoFromTheFeed() throws Exception {
        JsonObject event = Host.hostEvent("Upload", "2030-11-02 18:00");
        AMDFeedActivity feed = AMDFeedTest.openFeed(event.get("opt_in_token").getAsString());
        feed.findViewById(R.id.amd_feedCameraButton).performClick();
        Host.passTime(300);
        Host.next().findViewById(R.id.takePhoto).performClick();
        FragmentActivity upload = (FragmentActivity) Host.next();
        Host.passTime(500); // the frame is made ready for the upload
        ((EditText) upload.findViewById(R.id.cameraCaption)).setText("Cheers");
        upload.findViewById(R.id.amd_cameraUpload).performClick();
        Host.settle();
        Dialog login = ((DialogFragment) upload.getSupportFragmentManager().findFragmentByTag("Login")).getDialog();
        login.findViewById(R.id.amd_connectWithNickname).performClick();
        Host.settle();
        ((EditText) login.findViewById(R.id.amd_styledEditText)).setText("Dana");
        login.findViewById(R.id.amd_throbber_btn).performClick();
        Host.settle();
        Host.passTime(2000); // the dialog closes, the upload runs
        String photoId = Host.backend().items("photo").get(Host.backend().items("photo").size() - 1).get("id").getAsString();

        Notification finished = null;
        for (Notification n : AMDPushIntentReceiverTest.notifications()) {
            if (feed.getString(R.string.amd_upload_complete).equals(n.extras.getString(Notification.EXTRA_TEXT))) finished = n;
        }
        List<Activity> opened = AMDPushIntentReceiverTest.tap(finished);
        assertEquals(Arrays.<Class<?>>asList(AMDSinglePhotoActivity.class), AMDPushIntentReceiverTest.classes(opened));
        assertEquals(photoId, ((AMDSinglePhotoActivity) opened.get(0)).getCurrentItem().getId());
        assertEquals("Cheers", ((TextView) opened.get(0).findViewById(R.id.amd_spvCaptionText)).getText().toString());
    }
}
