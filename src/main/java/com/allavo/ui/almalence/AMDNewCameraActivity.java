/*
 * Camera screen that adds a horizontal sticker strip, gallery import, and its own shutter, flash
 * and camera-switch buttons on top of the MainScreen camera, and sends captured photos to
 * AMDUploadPhotoActivity. A behaviour chosen from the launching intent's "behaviour" extra decides
 * whether stickers and gallery import appear and how returning results close the screen. That
 * behaviour is copied into every intent sent through this class's startActivityForResult. Stickers
 * for the current event load through a cursor loader into the adapter, and the chosen sticker is
 * drawn over the preview and turned to follow the device orientation, rounded to 90 degrees. A
 * flag set on resume and cleared by the shutter blocks repeated captures until the screen resumes.
 */
package com.allavo.ui.almalence;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.almalence.opencam.ApplicationScreen;
import com.almalence.opencam.amd.AMDAlmalenceInterface;
import com.almalence.opencam.ui.GUI;
import com.allavo.R;
import com.allavo.mngrs.Manager;
import com.allavo.model.sticker.AMDStickerHelper;
import com.allavo.model.sticker.AMDStickerItem;
import com.allavo.provider.AMDContract;
import com.allavo.ui.camera.AMDStickersListAdapter;
import com.allavo.ui.camera.AMDUploadPhotoActivity;
import com.allavo.util.AMDLogger;

import it.sephiroth.android.library.widget.HListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Camera activity
 */
public class AMDNewCameraActivity extends AMDAlmalenceActivity implements LoaderManager.LoaderCallbacks<Cursor> {

  /**
   * Used for both the post-capture upload screen and gallery import; both behaviours in
   * AMDCameraFactory act on the result code alone, not on this value.
   */
  public static final int UPLOAD_REQUEST_CODE = 4873;

  private static final String TAG = AMDLogger.makeLogTag(AMDNewCameraActivity.class);

  /**
   * Starts false; onResume sets it true and a shutter tap sets it false, so the shutter works once
   * per resume.
   */
  private boolean isPhotoTakingAvailable = false;

  public void setIsPhotoTakingAvailable(boolean isPhotoTakingAvailable) {
    this.isPhotoTakingAvailable = isPhotoTakingAvailable;
  }

  public boolean isPhotoTakingAvailable() {
    return isPhotoTakingAvailable;
  }

  private IICameraBehaviour behaviour;

  /**
   * Built once from the launching intent's "behaviour" extra, with
   * "amd.media.action.IMAGE_CAPTURE" used when the extra is absent; an unknown id throws from
   * AMDCameraFactory. Later calls reuse the cached object even if the intent changes.
   */
  public IICameraBehaviour getBehaviour() {
    if(behaviour == null) {
      String behaviourString = this.getIntent().getStringExtra("behaviour");
      if (behaviourString == null) {
        behaviourString = "amd.media.action.IMAGE_CAPTURE";
      }
      behaviour = AMDCameraFactory.getBehavior(behaviourString);
    }
    return behaviour;
  }

  public static long PROCESSING_TIME = -1;
  public static long CAMERA_BUTTON_PRESSED_TIME = -1;
  /**
   * View that displays cameras overlays and colored line
   */
  private FrameLayout visiblePreviewContainer;

  /**
   * View that hide preview surface during camera initialization
   */
  private FrameLayout previewHider;

  private HListView stickerListView;

  private AMDStickersListAdapter stickersAdapter;

  private Cursor mStickerCursor;

  private CameraHandler handler;

  private CameraOrientationListener orientationEventListener;
  /**
   * Last device orientation rounded to 0, 90, 180 or 270, written by CameraOrientationListener and
   * read when a sticker overlay is added; it starts at 0.
   */
  private int mOrientation;

  /**
   * Flash button
   */
  private ImageButton btnFlash;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    handler = new CameraHandler(this);

    // The sticker views, adapter, loader and orientation listener exist only when the behaviour
    // shows elements; otherwise these fields stay null, which is why onResume, onPause,
    // imageCaptured and the orientation callback check for null.
    boolean isShowElementsInScreen = getBehaviour().isShowElementsInScreen();
    if(isShowElementsInScreen) {

      stickersAdapter = new AMDStickersListAdapter(getApplicationContext(), new ArrayList<AMDStickerItem>(), null,
          R.layout.amd_camera_sticker_item) {
        @Override
        public void selectOverlay() {
          addOverlay(visiblePreviewContainer, AMDNewCameraActivity.getOrientation());
        }

        @Override
        public void removeOverlay() {
          removeOverlay(visiblePreviewContainer);
        }
      };

      visiblePreviewContainer = (FrameLayout) findViewById(R.id.surfacePreview);
      previewHider = (FrameLayout) findViewById(R.id.amd_surface_hider);

      stickerListView = (HListView) findViewById(R.id.listview);
      stickersAdapter = new AMDStickersListAdapter(getApplicationContext(), new ArrayList<AMDStickerItem>(), null,
          R.layout.amd_camera_sticker_item) {
        @Override
        public void selectOverlay() {
          // An overlay added from this adapter uses the latest rounded orientation, so the sticker
          // starts turned the same way as the device.
          addOverlay(visiblePreviewContainer, mOrientation);
        }

        @Override
        public void removeOverlay() {
          removeOverlay(visiblePreviewContainer);
        }
      };
      // Once the adapter is attached, loader id 256 queries the current event's stickers; 256 is
      // the only id that onCreateLoader and onLoadFinished act on.
      stickerListView.setAdapter(stickersAdapter);

      // stickers loader
      getLoaderManager().initLoader(256, null, this);
      orientationEventListener = new CameraOrientationListener(getApplicationContext());
    }

    // A null click listener still marks a platform View as clickable, so taps on the filler stop
    // there instead of reaching the views beneath it.
    View cameraFiller = findViewById(R.id.amd_cameraFiller);
    cameraFiller.setVisibility(View.VISIBLE);
    cameraFiller.setOnClickListener(null);
    findViewById(R.id.amd_cameraImageBottomDivider).setVisibility(View.VISIBLE);
  }


  class CameraOrientationListener extends OrientationEventListener {

    public CameraOrientationListener(Context context) {
      super(context);
    }

    @Override
    public void onOrientationChanged(int orientation) {
      // Example: 300 degrees gives 300/90 = 3.33, which rounds to 3, giving 270; 350 gives 3.89,
      // which rounds to 4, and 360 % 360 = 0. The platform's unknown value -1 rounds to 0.
      int rounded = Math.round((float) orientation / 90);
      int roundedOrientation = (rounded * 90) % 360;
      // The overlay is rotated only when the rounded bucket changes, not on every sensor event.
      if (roundedOrientation != mOrientation) {
        mOrientation = roundedOrientation;
        if(stickersAdapter != null) {
          AMDStickerItem activeOverlay = stickersAdapter.getActiveOverlay();
          if (activeOverlay != null) {
            // Rotates the overlay view already in the preview; a sticker added later picks up
            // mOrientation through selectOverlay.
            ImageView ivActiveOverlay = (ImageView) visiblePreviewContainer.findViewById(R.id.amd_overlay);
            Manager.rotateOverlay(ivActiveOverlay, mOrientation);
          }
        }

      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    if(orientationEventListener != null) {
      orientationEventListener.enable();
    }

    // Removes the cover that the shutter tap raised and enables the shutter again.
    if (previewHider != null && previewHider.getVisibility() == View.VISIBLE) previewHider.setVisibility(View.GONE);
    setIsPhotoTakingAvailable(true);
  }

  @Override
  protected void onPause() {
    super.onPause();

    //disable orientation listener
    if(orientationEventListener != null) {
      // Stops sensor callbacks while paused; onResume enables them again.
      orientationEventListener.disable();
    }
  }

  //Called when a photo has been captured; opens the upload screen.
  @Override
  public void imageCaptured() {
    Intent i = new Intent(getApplicationContext(), AMDUploadPhotoActivity.class);
    // Passes on the mirror flag, the selected sticker's original URL if there is one, and the
    // EXTRA_OUTPUT value the camera was launched with (null if none).
    i.putExtra("isImageMirrored", AMDAlmalenceInterface.isMirrored);
    if (stickersAdapter != null && stickersAdapter.getActiveOverlay() != null) {
      i.putExtra("sticker_uri", stickersAdapter.getActiveOverlay().getOriginalUrl());
    }
    i.putExtra(MediaStore.EXTRA_OUTPUT,
        (Parcelable) getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT));
    // Goes through this class's startActivityForResult, so the behaviour id is added to the
    // intent.
    startActivityForResult(i, UPLOAD_REQUEST_CODE);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // super runs first, restoring thiz and notifying the facade, and then the behaviour decides
    // whether to close. With IMAGE_CAPTURE a cancelled upload returns to the camera; with
    // event_edit any result finishes it.
    getBehaviour().onActivityResult(requestCode, resultCode, data, this);
  }

  //Passes the camera behaviour on to started activities.
  @Override
  public void startActivityForResult(Intent intent, int requestCode) {
    // Added before super, so both the facade and the started activity see the behaviour id; an
    // unknown id makes getBehaviour throw here.
    intent.putExtra("behaviour", getBehaviour().getMyBehaviour());
    super.startActivityForResult(intent, requestCode);
  }

  /**
   * Forwards messages to the activity while it is still alive.
   */
  static class CameraHandler extends Handler {
    /**
     * A weak reference, so a queued message does not keep a destroyed activity alive; messages
     * that arrive after it is collected are dropped.
     */
    private final WeakReference<AMDNewCameraActivity> mActivity;

    CameraHandler(AMDNewCameraActivity activity) {
      mActivity = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      AMDNewCameraActivity activity = mActivity.get();
      if (activity != null) {
        activity.handleMessage(msg);
      }
    }
  }

  @Override
  public boolean handleMessage(Message msg) {
    // external GUI event: flash mode changed
    if (msg.what == 9999) {
      // Only arg1 64 is handled here, by refreshing the flash icon; other arg1 values and other
      // message kinds go to MainScreen.
      switch (msg.arg1) {
        case 64:
          setFlashButtonImage();
          return true;
      }
    }
    return super.handleMessage(msg);
  }

  @Override
  protected void afterOnCreate() {
    super.afterOnCreate();
    /*Listener to change camera*/
    findViewById(R.id.cameraChange).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Forwards the tap to the GUI manager as a press on its own camerachangeButton, then
        // checks flash visibility again, since the front-camera preference may now differ.
        ApplicationScreen.getGUIManager().onButtonClick(
            findViewById(R.id.camerachangeButton));
        /*When you click change camera, you have to set visible or invisible to flash*/
        setFlashVisibility();
      }
    });

    /*Wrap click to Flash from AlmalenceGUI button*/
    btnFlash = (ImageButton) findViewById(R.id.cameraFlash);
    // Forwards taps to the GUI's flashButton; the icon is updated only through handleMessage or
    // the first-time call below.
    btnFlash.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ApplicationScreen.getGUIManager().onButtonClick(
            findViewById(R.id.flashButton));
      }
    });

    // The icon is set only when the flash button is visible, that is, when the front-camera
    // preference is off.
    if (setFlashVisibility()) {
      // on create for first init.
      setFlashButtonImage();
    }
    initializeLowerButtonsArea();
  }

  /**
   * @return almalence gui
   */
  @Override
  public GUI getNewGui() {
    return new AMDGui();
  }

  private void initializeLowerButtonsArea() {
    final View buttons = findViewById(R.id.mainButtons);
    buttons.findViewById(R.id.takePhoto).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Taps are ignored while the flag is false, and after a capture it stays false until
        // onResume.
        if (isPhotoTakingAvailable()) {
          ApplicationScreen.getGUIManager().onButtonClick(buttons.findViewById(R.id.buttonShutter));

          if (previewHider != null) {
            // Covers the preview 500 ms after the tap; onResume hides the cover again.
            previewHider.postDelayed(new Runnable() {
              @Override
              public void run() {
                previewHider.setVisibility(View.VISIBLE);
              }
            }, 500);
          }

          setIsPhotoTakingAvailable(false);
        }
      }
    });
    View galleryImport = buttons.findViewById(R.id.gallery_control);
    // When elements are hidden, the gallery area is made INVISIBLE, which, unlike GONE, keeps its
    // space in the layout.
    if(getBehaviour().isShowElementsInScreen()) {
      View.OnClickListener galleryImportListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent i = new Intent(getApplicationContext(), AMDUploadPhotoActivity.class);
          i.putExtra("import_photo", true);
          startActivityForResult(i, UPLOAD_REQUEST_CODE);
        }
      };

      View buttonGallery = galleryImport.findViewById(R.id.buttonGallery);
      View buttonGallery2 = galleryImport.findViewById(R.id.buttonGallery2);
      // Both gallery buttons share one listener that opens the upload screen in import mode.
      buttonGallery.setOnClickListener(galleryImportListener);
      buttonGallery2.setOnClickListener(galleryImportListener);
    } else {
      galleryImport.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Set visibility to flash button when we change camera(in front camera have to setInVisible)
   *
   * @return true if is visible otherwise false
   */
  public boolean setFlashVisibility() {
    // Reads the front-camera preference, false if unset. The front camera hides the flash button
    // but keeps its space, and the method returns true only when the button stays visible.
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getMainContext());
    boolean isFrontCamera = pref.getBoolean(getResources().getString(R.string.Preference_UseFrontCameraValue),
        false);
    int flashVisibility = isFrontCamera ? View.INVISIBLE : View.VISIBLE;
    findViewById(R.id.cameraFlash).setVisibility(flashVisibility);

    return !isFrontCamera;
  }

  /**
   * Updates the flash button image for the stored flash mode.
   */
  private void setFlashButtonImage(){
    // Modes 0, 1 and 3 each pick an icon; any other value leaves the current image unchanged.
    int flash = getFlashModePref(3);
    switch (flash) {
      case 0:
        btnFlash.setImageResource(R.drawable.amd_btn_camera_flash_no);
        break;
      case 1:
        btnFlash.setImageResource(R.drawable.amd_btn_camera_flash);
        break;
      case 3:
        btnFlash.setImageResource(R.drawable.amd_btn_camera_flash_auto);
        break;
    }
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
    // Returns null for any id other than 256; for 256 it queries the stickers of the current event
    // id through the AMDContract URI.
    CursorLoader cursorLoader = null;

    switch (id) {
      case 256:
        String eventId = getEventId();
        Uri eventFeedUri = AMDContract.StickersOfEvent.buildStickerOfEventUri(eventId);
        AMDLogger.LogDebug(Log.DEBUG, TAG, "Creating event feed loader for " + eventFeedUri);
        cursorLoader = new CursorLoader(getApplicationContext(), eventFeedUri,
            AMDStickerHelper.StickersQuery.PROJECTION, null, null, null);
        break;
    }
    return cursorLoader;
  }

  @Override
  public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
    int loaderId = cursorLoader.getId();
    switch (loaderId) {
      case 256:
        // Closes the previous cursor when a different one arrives, so only the newest cursor is
        // held; the same cursor delivered again stays open.
        if (mStickerCursor != null && mStickerCursor != cursor) {
          mStickerCursor.close();
        }
        mStickerCursor = cursor;
        setStickers();
        break;

      default:
        AMDLogger.LogDebug(Log.DEBUG, TAG, "Query complete, Not Actionable: " + loaderId);
        // Cursors for unknown loader ids are closed at once.
        cursor.close();
        break;
    }
  }

  /**
   * Nothing is released here; mStickerCursor keeps its last value.
   */
  @Override
  public void onLoaderReset(Loader<Cursor> cursorLoader) {
  }

  private void setStickers() {
    List<AMDStickerItem> stickers = new ArrayList();
    AMDStickerHelper.getAMDStickerItems(mStickerCursor, stickers);

    // An empty result leaves the adapter's previous stickers in place; only a non-empty list
    // replaces them.
    if (stickers.size() > 0) {

      if (stickerListView.getAdapter() != null) {
        AMDStickersListAdapter stickersListAdapter = (AMDStickersListAdapter) stickerListView.getAdapter();
        stickersListAdapter.updateStickers(stickers);
      }
    }
  }

}
