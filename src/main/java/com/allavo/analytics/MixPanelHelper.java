/*
 * Sends analytics events to Mixpanel through one lazily created instance that owns the MixpanelAPI
 * client. refreshSuperProperties and registerSuperProperties replace the user identity and the
 * super properties, which the client then attaches to later events. The report methods build a
 * JSONObject of event-specific properties and pass it with a fixed event name to track.
 * Entry-screen reports copy caller-supplied ContentValues through fillProperties. Login and
 * first-time-dialog reports prefix their event name with "Alternate " when raised from the
 * two-button dialog. Where a JSONException occurs, it is printed and the event is still sent with
 * whatever properties were already set.
 */
package com.allavo.analytics;

import android.content.ContentValues;
import android.os.Build;

import com.allavo.AMDApplication;
import com.allavo.Constants;
import com.allavo.enums.FlashStateEnum;
import com.allavo.enums.UserTypeEnum;
import com.allavo.mngrs.ThemeMngr;
import com.allavo.ui.camera.AMDPhotoTypeEnum;
import com.allavo.util.AMDLogger;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles logging of common analytics events
 */
public class MixPanelHelper {
    private static final String TAG = AMDLogger.makeLogTag(MixPanelHelper.class);
    private static final String API_TOKEN = "YOUR_MIXPANEL_TOKEN";
    private static final String CAMERA = "Camera";
    private static final String UPLOAD = "Upload";
    /**
     * Property key shared by several reports that record which screen or dialog raised the event.
     */
    private static final String DIALOG_SOURCE = "source";

    /**
     * Synchronized, so concurrent first calls cannot create two instances, each with its own
     * client.
     */
    public static synchronized MixPanelHelper getInstance() {

        if (_instance == null) {
            _instance = new MixPanelHelper();
        }
        return _instance;
    }

    private static MixPanelHelper _instance;

    /**
     * Evaluated when the singleton is constructed, so AMDApplication.mApplicationContext must
     * already be set by the first getInstance call.
     */
    private MixpanelAPI mpMetrics = MixpanelAPI.getInstance(AMDApplication.mApplicationContext, API_TOKEN);

    /**
     * use this method to refresh super properties of mixpanel, call as often as necessary
     *
     * @param eventId
     * @param type
     * @param uid
     */
    public static void refreshSuperProperties(String eventId, UserTypeEnum type, String uid) {
        // Passing a null type throws a NullPointerException at type.getType(). Because
        // registerSuperProperties clears first, this map of event id, user type and current theme
        // design replaces every super property set earlier.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(Constants.EVENT_ID, eventId);
        map.put("user type", type.getType());
        map.put("design", ThemeMngr.getInstance().getTheme());
        getInstance().registerSuperProperties(map, uid);
    }

    /**
     * Both branches store each value as a string, so an Integer 5 arrives as "5". A JSONException
     * thrown by put leaves the entries copied so far in properties and propagates to the caller.
     */
    private static void fillProperties(JSONObject properties, ContentValues cvs) throws JSONException {
        // ContentValues.keySet() is only available from API 11
        if (Build.VERSION.SDK_INT < 11) {
            for (Map.Entry<String, Object> item : cvs.valueSet()) {
                String key, val;
                key = item.getKey();
                val = item.getValue().toString();
                properties.put(key, val);
            }
        } else {
            Set<String> set = cvs.keySet();
            for (String key : set) {
                String val = cvs.getAsString(key);
                properties.put(key, val);
            }
        }
    }

    /**
     * Sends queued events now instead of waiting for the client's next batch upload.
     */
    public void flush() {
        mpMetrics.flush();
    }

    /**
     * The single path from every report method to the client.
     */
    private void track(String event, JSONObject properties) {
        mpMetrics.track(event, properties);
    }

    public void registerSuperProperties(HashMap<String, String> map, String userId) {

        // Clearing first means keys from an earlier call that are missing from the new map do not
        // linger.
        mpMetrics.clearSuperProperties();

        /*even the user identity will be distinct_id*/
        mpMetrics.identify(userId);

        JSONObject obj = new JSONObject();
        // A null map leaves the super properties cleared, and an empty object is registered. A key
        // that fails put is printed and skipped, while the other keys are still registered.
        if (map != null) {
            Set<String> set = map.keySet();
            for (String key : set) {
                try {
                    obj.put(key, map.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        mpMetrics.registerSuperProperties(obj);
    }

    /**
     * Copies the caller's ContentValues as string properties. If copying fails partway, the event
     * is still tracked with the keys copied so far. The entry-screen reports below follow the same
     * pattern.
     */
    public void reportSettingsButtonPressed(ContentValues cvs) {
        JSONObject properties = new JSONObject();
        try {
            fillProperties(properties, cvs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        track("Settings Button Pressed On Entry Screen", properties);
    }

    public void reportJoinEventButtonPressed(ContentValues cvs) {
        JSONObject properties = new JSONObject();
        try {
            fillProperties(properties, cvs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        track("Join Event Button Pressed On Entry Screen", properties);
    }

    public void reportCreateButtonPressed(ContentValues cvs) {
        JSONObject properties = new JSONObject();
        try {
            fillProperties(properties, cvs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        track("Create Button Pressed On Entry Screen", properties);
    }

    /**
     * Same ContentValues-copying pattern as the entry-screen reports, under the event name "Event
     * Opt-In".
     */
    public void reportEventOptInt(ContentValues cvs) {
        JSONObject properties = new JSONObject();
        try {
            fillProperties(properties, cvs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        track("Event Opt-In", properties);
    }

    public void reportPastEventsButtonPressed(ContentValues cvs) {
        JSONObject properties = new JSONObject();
        try {
            fillProperties(properties, cvs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        track("Past Events Button Pressed On Entry Screen", properties);
    }

    public void reportDemoButtonPressed(ContentValues cvs) {
        JSONObject properties = new JSONObject();
        try {
            fillProperties(properties, cvs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        track("Demo Button Pressed On Entry Screen", properties);

    }

    public void reportEnterEvent(final boolean isFromIntent){

    }

    public void reportStatusUploaded() {
    }

    public void reportUploadStatusCanceled() {

    }

    public void reportCommentUploaded() {
    }

    public void reportLikeButtonPressed() {
    }

    public void reportShareButtonPressed() {
    }

    public void reportStatusButtonPressed() {
    }

    /**
     * Tracked with no event-specific properties, so only the super properties identify the
     * context.
     */
    public void reportCameraUploadCanceled() {
        JSONObject properties = new JSONObject();
        track("Camera Upload Cancelled", properties);
    }

    public void reportPhotoUploaded(AMDPhotoTypeEnum photoType, String overlayFileName, FlashStateEnum flashState, boolean isUsingFrontCamera, boolean isUsingCaption, String connectivity, String elaspsedTime) {
        JSONObject properties = new JSONObject();
        try {
            // The "+" binds before "?:", so the front camera records just "Front", and the back
            // camera records "Back " followed by the flash state. flashState is dereferenced only
            // for the back camera, so it may be null when the front camera is used.
            properties.put("camera state", isUsingFrontCamera ? "Front" : "Back " + flashState.getFlashState());
            properties.put("photo source",photoType);
            properties.put("has caption",isUsingCaption);
            // With the platform JSONObject, putting a null value removes the key, so a null
            // overlayFileName omits "sticker url" from the event.
            properties.put("sticker url",overlayFileName);
            properties.put("connectivity state",connectivity);
            properties.put("elapsed since beginning", elaspsedTime);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        track("New Photo Saved", properties);
    }

    public void reportCameraButtonPressed() {
        JSONObject properties = new JSONObject();
        track("Camera Pressed On Feed", properties);
    }

    public void reportCameraButtonPressedInCameraPage() {
        JSONObject properties = new JSONObject();
        track("Camera Pressed On Camera Screen", properties);
    }

    public void reportCameraImport() {
        JSONObject properties = new JSONObject();
        track("Gallery Button Pressed", properties);
    }

    public void reportSmileyStickerPressed(boolean selected) {
        JSONObject properties = new JSONObject();
        try {
            // selected is the state after the press, so true means the stickers were just turned
            // on.
            properties.put("is pressed now", selected);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        track("Stickers Button Pressed", properties);
    }

    public void reportCameraStickerChosen(String url) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("sticker url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        track("Sticker Was Chosen", properties);
    }

    public void reportCameraImportImage(boolean isCompleted) {
        JSONObject properties = new JSONObject();
        try {
            // isCompleted is true when the user returned from the gallery with an image.
            properties.put("ind image chosen", isCompleted);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        track("Back From Gallery", properties);
    }

    public void reportCameraBackPresed() {
        JSONObject properties = new JSONObject();
        track("Back From Camera To Feed", properties);
    }

    public void reportInstallReferrer(long seconds) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("processing time", seconds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        track("User Has received Campaign Measurement Event", properties);
    }

    public void reportBackFromEffects(boolean isUsedEffects) {
        JSONObject properties = new JSONObject();
        try {
            // Inverted on purpose to match the property name: not using effects is recorded as
            // cancelled = true.
            properties.put("ind cancelled", !isUsedEffects);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        track("Back From Effects", properties);

    }

    public void reportCameraSnapped(long seconds) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("processing time", seconds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        track("New Photo Snapped", properties);
    }

    public void reportFirstTimeDialogOpened(String source, boolean isFromTwoButtonDialog) {
        JSONObject properties = new JSONObject();

        try {
            properties.put(DIALOG_SOURCE, source);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String val = "First Time Dialog Opened";
        // The prefix makes a separate event name, so the two dialog variants are counted apart.
        // For example, true gives "Alternate First Time Dialog Opened". The login reports below
        // use the same rule.
        if (isFromTwoButtonDialog) {
            val = "Alternate " + val;
        }

        track(val, properties);
    }

    public void reportFirstTimeDialogClosed(int timeSinceOpened, boolean isFromTwoButtonDialog) {
        JSONObject properties = new JSONObject();

        try {
            // The value is recorded as given; its time unit is set by the caller.
            properties.put("time since opened", timeSinceOpened);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String val = "First Time Dialog Cancelled";
        if (isFromTwoButtonDialog) {
            val = "Alternate " + val;
        }

        track(val, properties);
    }

    public void reportLoginWithFacebook(boolean isFromTwoButtonDialog) {
        JSONObject properties = new JSONObject();

        // Sends no event-specific properties; only the event name changes with the dialog variant.
        String val = "Login with Facebook Button Pressed";
        if (isFromTwoButtonDialog) {
            val = "Alternate " + val;
        }

        track(val, properties);
    }

    public void reportLoginWithEmail(boolean isFromTwoButtonDialog) {
        JSONObject properties = new JSONObject();

        String val = "Login with Email Button Pressed";
        if (isFromTwoButtonDialog) {
            val = "Alternate " + val;
        }

        track(val, properties);
    }

    public void reportLoginUseANickName(boolean isFromTwoButtonDialog) {
        JSONObject properties = new JSONObject();

        String val = "Use a Nickname Button Pressed";
        if (isFromTwoButtonDialog) {
            val = "Alternate " + val;
        }

        track(val, properties);
    }

    /**
     * Records whether the register form passed validation, under the same "Alternate " naming
     * rule.
     */
    public void reportLoginRegisterConfirmButtonPressed(boolean isValidDetailsEntered, boolean isFromTwoButtonDialog) {
        JSONObject properties = new JSONObject();

        try {
            properties.put("valid details entered", isValidDetailsEntered);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String val = "Register Confirm Button Pressed";
        if (isFromTwoButtonDialog) {
            val = "Alternate " + val;
        }

        track(val, properties);
    }

    /**
     * isFieldsEmpty records whether the form fields were empty when the button was pressed.
     */
    public void reportLoginHaveAnAccountButtonPressed(boolean isFieldsEmpty, boolean isFromTwoButtonDialog) {
        JSONObject properties = new JSONObject();

        try {
            properties.put("fields empty", isFieldsEmpty);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String val = "Have an Account Button Pressed";
        if (isFromTwoButtonDialog) {
            val = "Alternate " + val;
        }

        track(val, properties);
    }

    public void reportLoginConfirmButtonPressed(boolean isValidDetailsEntered, boolean isFromTwoButtonDialog) {
        JSONObject properties = new JSONObject();

        try {
            properties.put("valid details entered", isValidDetailsEntered);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String val = "Login Confirm Button Pressed";
        if (isFromTwoButtonDialog) {
            val = "Alternate " + val;
        }

        track(val, properties);
    }

    /**
     * Same property as the have-an-account report, under a different event name.
     */
    public void reportLoginForgotPasswordButtonPressed(boolean isFieldsEmpty, boolean isFromTwoButtonDialog) {
        JSONObject properties = new JSONObject();

        try {
            properties.put("fields empty", isFieldsEmpty);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String val = "Forgot Password Button Pressed";
        if (isFromTwoButtonDialog) {
            val = "Alternate " + val;
        }

        track(val, properties);
    }

    public void reportLoginResetPasswordConfirmButtonPressed(boolean isValidDetailsEntered, boolean isFromTwoButtonDialog) {
        JSONObject properties = new JSONObject();

        try {
            properties.put("valid details entered", isValidDetailsEntered);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String val = "Reset Password Confirm Button Pressed";
        if (isFromTwoButtonDialog) {
            val = "Alternate " + val;
        }

        track(val, properties);
    }

    /**
     * source reuses DIALOG_SOURCE, so screen origin reads the same across reports.
     */
    public void reportLoginBackButtonPressed(String source, boolean isFromTwoButtonDialog) {
        JSONObject properties = new JSONObject();

        try {
            properties.put(DIALOG_SOURCE, source);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String val = "Back Button Pressed";
        if (isFromTwoButtonDialog) {
            val = "Alternate " + val;
        }

        track(val, properties);
    }

    /**
     * Records the login type and the time since the dialog opened, so both can be broken down per
     * successful login.
     */
    public void reportLoginSuccessfulLogin(String type, int timeSinceOpened, boolean isFromTwoButtonDialog) {
        JSONObject properties = new JSONObject();

        try {
            properties.put("type", type);
            properties.put("time since opened", timeSinceOpened);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String val = "Successful Login";
        if (isFromTwoButtonDialog) {
            val = "Alternate " + val;
        }

        track(val, properties);
    }

    /**
     * fieldsChanged records whether the user had edited the create form before cancelling.
     */
    public void reportCreateScreenCancelled(boolean fieldsChanged) {
        JSONObject properties = new JSONObject();

        try {
            properties.put("fields changed", fieldsChanged);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        track("Create Screen Cancelled", properties);
    }

    public void reportCoverPhotoButtonClicked(String source) {
        JSONObject properties = new JSONObject();

        try {
            properties.put(DIALOG_SOURCE, source);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        track("Cover Photo Button Clicked", properties);
    }

    /**
     * Records both where the design was picked and which design it was.
     */
    public void reportDesignSelected(String source, String design) {
        JSONObject properties = new JSONObject();

        try {
            properties.put(DIALOG_SOURCE, source);
            properties.put("new design", design);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        track("Design Selected", properties);
    }

    public void reportEventEditApplyButtonClicked(String source, boolean valid) {
        JSONObject properties = new JSONObject();

        try {
            properties.put(DIALOG_SOURCE, source);
            properties.put("valid", valid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        track("Event Edit Apply Button Clicked", properties);
    }

    public void reportStickerDialogOpened() {
        JSONObject properties = new JSONObject();
        track("Stickers Dialog Opened", properties);
    }

    /**
     * The property is boolean false when no pack was chosen and the pack name otherwise. For
     * example, null gives false, while "animals" gives "animals", so "none" never collides with a
     * pack name.
     */
    public void reportStickerDialogClosed(String stickerPack) {
        JSONObject properties = new JSONObject();

        try {
            if (stickerPack == null) {
                properties.put("sticker pack chosen", false);
            } else {
                properties.put("sticker pack chosen", stickerPack);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String val = "Stickers Dialog Closed";
        track(val, properties);
    }

    public void reportInformationScreenOpened() {
        JSONObject properties = new JSONObject();
        track("Information Screen Opened", properties);
    }

    public void reportEditEventScreenOpened(String source) {
        JSONObject properties = new JSONObject();

        try {
            properties.put(DIALOG_SOURCE, source);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String val = "Edit Event Screen Opened";
        track(val, properties);
    }

    /**
     * Mirrors reportCreateScreenCancelled for the edit screen.
     */
    public void reportEditEventScreenCancelled(boolean fieldsChanged) {
        JSONObject properties = new JSONObject();

        try {
            properties.put("fields changed", fieldsChanged);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        track("Edit Event Screen Cancelled", properties);
    }

    /**
     * eventHost is a boxed Boolean, and put with null removes the key. A null eventHost therefore
     * sends the event without "is host".
     */
    public void reportInviteOthersButtonPressed(Boolean eventHost, String buttonPosition ) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("is host", eventHost);
            properties.put("button position", buttonPosition);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        track("Invite Button Clicked", properties);
    }
}
