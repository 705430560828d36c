/*
 * Screen for creating an event: the user types a name, may add a cover photo, and picks a color
 * design, which re-applies the theme and recolors every themed view. Submitting sends the name,
 * theme, photo file name, time zone ID and start time to AMDActions.tryCreateEvent, whose Runnable
 * shows a loading dialog that swallows the back key. The result arrives through onReceive. A token
 * starts a countdown that updates the dialog and vibrates each second, then finishes the activity
 * with the token; no token shows a toast and dismisses the dialog. The instance is retained across
 * configuration changes, and the dialog is found again by its tag.
 */
package com.allavo.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.allavo.AMDApplication;
import com.allavo.R;
import com.allavo.analytics.MixPanelHelper;
import com.allavo.mngrs.ThemeMngr;
import com.allavo.ui.camera.AMDCameraUtils;
import com.allavo.ui.dialog.AMDLoadingDialogRandomTextFragment;
import com.allavo.ui.dialog.login.action.AMDActions;
import com.allavo.ui.widget.AMDButtonView;
import com.allavo.ui.widget.AMDDesignButtonView;
import com.allavo.ui.widget.AMDLinearLayoutView;
import com.allavo.ui.widget.AMDRelativeLayoutView;
import com.allavo.ui.widget.AMDTextView;
import com.allavo.ui.widget.AMDUnfocusedEditTextView;
import com.allavo.ui.widget.AMDView;
import com.allavo.ui.widget.drawables.AMDStateDrawable;
import com.allavo.util.AMDLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class AMDCreateEventFragment extends AMDBaseEventFragment {

  /**
   * Screen name passed as the first argument to every MixPanelHelper report made from this
   * fragment.
   */
  public final static String CREATE = "create";
  protected final static String TAG = "AMDCreateEventFragment";

  /**
   * Handles the creation result; a non-null "BROADCAST_DATA" token switches the loading dialog
   * from rotating phrases to a countdown, while null means creation failed and the dialog is
   * closed so the user can retry.
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    String token = intent.getStringExtra("BROADCAST_DATA");
    if (token != null) {
      loadingFragment.stopRandomness();
      // Runs for 4000 ms with a tick every 100 ms; onTick turns these into whole-second header
      // updates, and onFinish returns the token to the calling activity.
      new MyCountDownTimer(token, 4000, 100).start();
    } else {
      Toast.makeText(context, R.string.amd_failed_creating_your_event_please_try_again, Toast.LENGTH_LONG).show();
      loadingFragment.dismissAllowingStateLoss();
    }
  }

  AMDButtonView letsGetStartedBtn;
  AMDTextView letsGetStartedText;
  private AMDRelativeLayoutView createEventTitleWrapper;
  private AMDTextView createEventText;
  private AMDRelativeLayoutView createEventTopLayout;
  private AMDRelativeLayoutView cameraWrapper;
  private ImageView cameraImage;
  private AMDTextView cameraButton;
  private AMDTextView cameraText;
  private AMDTextView cameraPencil;
  private AMDView cameraImageCover;
  private AMDTextView createEventBtn;
  private AMDUnfocusedEditTextView eventNameEditText;
  private RelativeLayout createEventSelectDesignLayout;
  private RadioGroup createEventSelectDesignRadioGroup;
  private AMDTextView createEventSelectDesignText;
  private AMDLinearLayoutView createEventBottomLayout;
  private RelativeLayout createEventLetsGetStartedLayout;
  private AMDView firstDividerTop;
  private AMDView firstDividerBottom;
  /**
   * Set inside the Runnable passed to tryCreateEvent, and again in onCreateView after a
   * configuration change; onReceive and the countdown use it without a null check.
   */
  protected AMDLoadingDialogRandomTextFragment loadingFragment;
  /**
   * Starts false so the radio listener skips exactly one check event, flipping it to true on that
   * call; nothing in this class sets it back to false.
   */
  private boolean isReactToChanges = false;

  public AMDCreateEventFragment() {
    // Retaining the instance keeps fields such as pendingFileName, bitmap and loadingFragment
    // across configuration changes, while onCreateView rebinds all view fields.
    setRetainInstance(true);
  }

  public static AMDCreateEventFragment getInstance() {
    final AMDCreateEventFragment frag = new AMDCreateEventFragment();
    return frag;
  }

  /**
   * Top and bottom dividers get two different colors, looked up by index in the current ThemeMngr
   * theme.
   */
  private static void setDividerColor(AMDView top, AMDView bottom) {
    String bgColorVal = ThemeMngr.getColorName(9);
    top.setBgColor(bgColorVal, null, null, null, null);
    bgColorVal = ThemeMngr.getColorName(11);
    bottom.setBgColor(bgColorVal, null, null, null, null);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Resets the theme to "blue" on each view creation; isDataChanged treats any other theme as a
    // user change.
    ThemeMngr.getInstance().getAndApplyDesign("blue");
    View root = inflater.inflate(R.layout.amd_fragment_create_event, container, false);
    letsGetStartedBtn = (AMDButtonView) root.findViewById(R.id.amd_createEventLetsGetStartedBtn);
    letsGetStartedText = (AMDTextView) root.findViewById(R.id.amd_createEventLetsGetStartedText);
    createEventTitleWrapper = (AMDRelativeLayoutView) root.findViewById(R.id.amd_createEventTitleWrapper);
    createEventText = (AMDTextView) root.findViewById(R.id.amd_createEventTitle);
    createEventTopLayout = (AMDRelativeLayoutView) root.findViewById(R.id.amd_createEventTopLayout);
    cameraWrapper = (AMDRelativeLayoutView) root.findViewById(R.id.amd_createEventCameraButtonWrapper);
    cameraImage = (ImageView) root.findViewById(R.id.amd_createEventCameraImage);
    cameraButton = (AMDTextView) root.findViewById(R.id.amd_CreateEventCameraIcon);
    cameraText = (AMDTextView) root.findViewById(R.id.amd_createEventCameraButtonText);
    cameraPencil = (AMDTextView) root.findViewById(R.id.amd_createEventCameraPencil);
    cameraImageCover = (AMDView) root.findViewById(R.id.amd_createEventCameraImageCover);
    createEventBtn = (AMDTextView) root.findViewById(R.id.amd_createEventLetsStart);
    eventNameEditText = (AMDUnfocusedEditTextView) root.findViewById(R.id.amd_createEventEventName);
    createEventSelectDesignLayout = (RelativeLayout) root.findViewById(R.id.amd_createEventSelectDesign);
    createEventSelectDesignRadioGroup = (RadioGroup) root.findViewById(R.id.amd_createEventSelectDesignRadio);
    createEventSelectDesignText = (AMDTextView) root.findViewById(R.id.amd_createEventSelectDesignText);
    createEventBottomLayout = (AMDLinearLayoutView) root.findViewById(R.id.amd_createEventBottomLayout);
    createEventLetsGetStartedLayout = (RelativeLayout) root.findViewById(R.id.amd_createEventLetsGetStarted);
    firstDividerTop = (AMDView) root.findViewById(R.id.amd_dividerTop);
    firstDividerBottom = (AMDView) root.findViewById(R.id.amd_dividerBottom);
    // After a configuration change the loading dialog is the one the system built again.
    if (savedInstanceState != null) {
      loadingFragment = (AMDLoadingDialogRandomTextFragment) getFragmentManager().findFragmentByTag(getString(R.string.amd_creating_event));
    }
    return root;
  }

  @Override
  protected void setClickables() {
    super.setClickables();
    cameraImageCover.setOnClickListener(this);
    cameraWrapper.setOnClickListener(this);
    // Every check after the first is reported to analytics, even when the same design is checked
    // again.
    createEventSelectDesignRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {

      // the first check comes from the initial selection below and is ignored
      if (!isReactToChanges) {
        isReactToChanges = true;
      } else {

        // Read before applying so that checking the design already in use skips re-theming,
        // vibration and recoloring.
        String current = ThemeMngr.getInstance().getTheme();
        String temp = null;
        switch (checkedId) {
          case R.id.amd_createEventBlue:
            temp = "blue";
            break;

          case R.id.amd_createEventYellow:
            temp = "yellow";
            break;

          case R.id.amd_createEventRed:
            temp = "red";
            break;

          case R.id.amd_createEventPurple:
            temp = "purple";
            break;
        }

        // An id outside the four design buttons is reported as "undefined" and changes nothing
        // else, because temp stays null.
        String valToSend = temp;
        if (valToSend == null) {
          valToSend = "undefined";
        }

        MixPanelHelper.getInstance().reportDesignSelected(CREATE, valToSend);
        if ((temp != null) && (!temp.equals(current))) {
          ThemeMngr.getInstance().getAndApplyDesign(temp);

          vibrate(COLOR_VIBRATE_TIME);
          colorElements();
        }
      }
      }
    });

    ((AMDDesignButtonView) createEventSelectDesignRadioGroup.getChildAt(0)).setChecked(true);
    letsGetStartedBtn.setOnClickListener(this);
  }

  /**
   * Looks up the platform's status bar dimension by name; getIdentifier returns 0 when it is
   * absent, so the result falls back to 0 pixels.
   */
  public int getStatusBarHeight() {
    int result = 0;
    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      result = getResources().getDimensionPixelSize(resourceId);
    }
    return result;
  }

  @Override
  protected void setMeasures() {

    super.setMeasures();
    int statusBarHeight = getStatusBarHeight();
    int titleHeight = createEventTitleWrapper.getLayoutParams().height;
    int dividersTotalHeight = firstDividerTop.getLayoutParams().height;
    // Screen height left after the status bar, one divider and the title; for example 1920 - 75 -
    // 6 - 150 = 1689, giving a top half of 844.
    int playableSize = ThemeMngr.SCREEN_HEIGHT - statusBarHeight - dividersTotalHeight - titleHeight;

    createEventTopLayout.getLayoutParams().height = playableSize / 2;
    ViewGroup.LayoutParams layoutParams = createEventBottomLayout.getLayoutParams();
    // Equals playableSize minus playableSize / 2, so the bottom part takes the odd pixel: with
    // 1689 it gets 845 against the top's 844.
    int bottomHeight = ThemeMngr.SCREEN_HEIGHT - (playableSize / 2) - statusBarHeight - dividersTotalHeight - titleHeight;
    layoutParams.height = bottomHeight;

    ViewGroup.LayoutParams layoutParams1 = createEventSelectDesignLayout.getLayoutParams();
    // The design picker takes half the bottom height after half a divider; with 845 and a divider
    // of 6 that is (845 - 3) / 2 = 421.
    int bottomTopHeight = (bottomHeight - (dividersTotalHeight / 2)) / 2;
    layoutParams1.height = bottomTopHeight;

    // The remainder goes to the get-started area, so picker, a divider and this area add up to the
    // bottom height: 845 - 6 - 421 = 418.
    createEventLetsGetStartedLayout.getLayoutParams().height = bottomHeight - dividersTotalHeight - bottomTopHeight;
  }

  @Override
  protected void colorElements() {
    setTitle();
    setTopBackground();
    setLetsStart();
    setCamera();
    setFirstDivider();
    setBottomBackground();
    setSelectDesign();
    setLetsGetStarted();

    ((AMDBaseActivity) getActionBarActivity()).setStatusAndNavigationColors();
  }

  @Override
  public void onClick(View v) {
    final int id = v.getId();
    switch (id) {

      case R.id.amd_createEventCameraButtonWrapper:
        // false because the wrapper is clicked while no photo is shown; the cover click passes
        // true since the cover is visible only after a photo is set.
        showChoosePictureDialog(false);
        MixPanelHelper.getInstance().reportCoverPhotoButtonClicked(CREATE);
        break;

      case R.id.amd_createEventCameraImageCover:
        showChoosePictureDialog(true);
        MixPanelHelper.getInstance().reportCoverPhotoButtonClicked(CREATE);
        break;

      case R.id.amd_createEventLetsGetStartedBtn:
        createEvent();
        break;
    }
  }

  @Override
  protected void handleCameraResultSuccessful(Intent data) {
    this.pendingFileName = data.getStringExtra("image_uri");
    int maxSize = cameraWrapper.getLayoutParams().height;
    bitmap = AMDCameraUtils.decodeBitmap(this.pendingFileName, maxSize);
    cameraImage.setVisibility(View.VISIBLE);
    cameraImage.setImageBitmap(bitmap);
    cameraButton.setVisibility(View.GONE);
    cameraText.setVisibility(View.GONE);
    cameraPencil.setVisibility(View.VISIBLE);
    cameraImageCover.setVisibility(View.VISIBLE);
  }

  @Override
  public void onRemovePhoto() {
    cameraImage.setVisibility(View.GONE);
    cameraImage.setImageBitmap(null);
    bitmap.recycle();
    bitmap = null;
    cameraButton.setVisibility(View.VISIBLE);
    cameraText.setVisibility(View.VISIBLE);
    cameraPencil.setVisibility(View.GONE);
    cameraImageCover.setVisibility(View.GONE);
  }

  @Override
  protected void onFragmentClosing(boolean isBackPressed) {
    // Reports whether the user entered anything, as judged by isDataChanged, before the base class
    // closes the screen.
    MixPanelHelper.getInstance().reportCreateScreenCancelled(isDataChanged());
    super.onFragmentClosing(isBackPressed);
  }

  private void setTitle() {
    String bgColorVal = ThemeMngr.getColorName(1);
    createEventTitleWrapper.setBgColor(bgColorVal, null, null, null, null);
    String textColor = ThemeMngr.getColorName(4);
    createEventText.setTextColor(textColor, null, null, null);
  }

  private void setTopBackground() {

    String bgColorVal = ThemeMngr.getColorName(13);
    createEventTopLayout.setBgColor(bgColorVal, null, null, null, null);
  }

  private void setLetsStart() {

    String textColor = ThemeMngr.getColorName(14);
    createEventBtn.setTextColor(textColor, null, null, null);
  }

  private void setCamera() {

    Drawable dr = getResources().getDrawable(R.drawable.amd_event_picture_chooser_wrapper);
    // Normal and pressed colors come from string resources resolved through ThemeMngr;
    // Color.parseColor throws IllegalArgumentException if a representation is not a parsable
    // color.
    int normalColor = Color.parseColor(ThemeMngr.getColorRepresentation(getString(R.string.amd_color_1)));
    int pressedColor = Color.parseColor(ThemeMngr.getColorRepresentation(getString(R.string.amd_color_2)));

    AMDStateDrawable state = new AMDStateDrawable(new Drawable[]{dr}, normalColor, pressedColor);
    ThemeMngr.setBackgroundToView(cameraWrapper, state);

    String textColor = ThemeMngr.getColorName(4);
    cameraButton.setTextColor(textColor, null, textColor, 0.8f);
    cameraText.setTextColor(textColor, null, textColor, 0.8f);

    String bgColorVal = ThemeMngr.getColorName(13);
    cameraPencil.setBgColor(bgColorVal, null, null, null, null);
    textColor = ThemeMngr.getColorName(14);
    cameraPencil.setTextColor(textColor, null, null, null);
    cameraImageCover.setBgColor(bgColorVal, null, null, null, null);
    // The cover starts fully transparent; a view with alpha 0 still receives clicks while visible,
    // which lets it open the picture dialog over the photo.
    ThemeMngr.setAlphaToView(cameraImageCover, 0f);
    setAlphaToImageView(cameraImageCover);

  }

  private void setFirstDivider() {
    setDividerColor(firstDividerTop, firstDividerBottom);
  }

  private void setBottomBackground() {
    String bgColorVal = ThemeMngr.getColorName(10);
    createEventBottomLayout.setBgColor(bgColorVal, null, null, null, null);
  }

  private void setSelectDesign() {
    String textColor = ThemeMngr.getColorName(2);
    createEventSelectDesignText.setTextColor(textColor, null, null, null);

  }

  private void setLetsGetStarted() {
    String bgColorVal = ThemeMngr.getColorName(1);
    String bgColorPressedVal = ThemeMngr.getColorName(2);
    letsGetStartedBtn.setBgColor(bgColorVal, bgColorPressedVal, null, null, null);
    String textColor = ThemeMngr.getColorName(4);
    letsGetStartedBtn.setTextColor(textColor, null, textColor, 0.5f);
    textColor = ThemeMngr.getColorName(6);
    letsGetStartedText.setTextColor(textColor, null, null, null);
  }

  private void createEvent() {
    String eventName = eventNameEditText.getText().toString();

    // Names of three characters or fewer are rejected: "Bob" fails, while "Bobs" passes. The field
    // is then focused, the keyboard opened, and the failed apply reported.
    if (eventName.length() <= 3) {

      final Toast t = Toast.makeText(AMDApplication.mApplicationContext, R.string.amd_event_name_empty, Toast.LENGTH_LONG);
      t.setGravity(Gravity.TOP, 0, getResources().getDimensionPixelSize(R.dimen.amd_edit_event_toast_margin_top));
      t.show();
      eventNameEditText.requestFocus();
      showKeyboard();
      MixPanelHelper.getInstance().reportEventEditApplyButtonClicked(CREATE, false);

    } else {

      getActionBarActivity().getApplicationContext();
      String themeName = ThemeMngr.getInstance().getTheme();
      TimeZone tz = TimeZone.getDefault();
      // Formats in the device's default zone without a zone suffix, so the string is local
      // wall-clock time, and tz.getID() is sent alongside it; at 14:30 local the result ends in
      // "14:32".
      SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
      Date date = new Date();
      // the event starts two minutes from now
      long time = date.getTime() + (1000 * 60 * 2);
      String timeFormat = isoFormat.format(new Date(time));
      // The Runnable only builds and shows the loading dialog; the creation outcome arrives later
      // through onReceive.
      AMDActions.tryCreateEvent(getActionBarActivity(), eventName, themeName, pendingFileName, tz.getID(), timeFormat, new Runnable() {
        @Override
        public void run() {
          // Assigned here rather than earlier, so onReceive and the countdown depend on this
          // Runnable having run first.
          loadingFragment = AMDLoadingDialogRandomTextFragment.getInstance();
          loadingFragment.setArrayOfRandomPhrases(getResources().getStringArray(R.array.amd_create_event_cool_text_array));
          loadingFragment.setOnCreateListener(new OnCreateListener() {
            @Override
            public void onCreate(Dialog d) {

              // swallow the back key while the event is being created
              d.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                  boolean retVal = false;
                  if (keyCode == KeyEvent.KEYCODE_BACK) {
                    retVal = true;
                  }
                  return retVal;
                }
              });
            }
          });

          // Uses the same tag that onCreateView looks up after recreation to recover this dialog.
          loadingFragment.show(getActivity().getSupportFragmentManager(), getString(R.string.amd_creating_event));
        }
      });

      // Reported as a successful apply as soon as the request is issued, before the server outcome
      // is known.
      MixPanelHelper.getInstance().reportEventEditApplyButtonClicked(CREATE, true);

    }
  }


  /**
   * After 200 ms, sends a synthetic down/up pair at (0, 0) to the name field so its own touch
   * handling runs as if tapped.
   */
  private void showKeyboard() {
    Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        eventNameEditText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, 0, 0, 0));
        eventNameEditText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, 0, 0, 0));
      }
    }, 200);
  }

  /**
   * this method returns true if any data was changed on the screen.
   */
  private boolean isDataChanged() {
    // True if the name has any text, a photo file was chosen, or the theme is no longer "blue"; a
    // photo chosen and then removed still counts, since pendingFileName is not cleared on removal.
    boolean isChanged = false;
    if (eventNameEditText.getText().toString().length() > 0) {
      isChanged = true;
    }
    if (pendingFileName != null) {
      isChanged = true;
    }
    if (!ThemeMngr.getInstance().getTheme().equals("blue")) {
      isChanged = true;
    }
    return isChanged;
  }

  /**
   * Gives the caller the dialog once it exists; createEvent uses it to attach the back-key
   * listener.
   */
  public interface OnCreateListener {
    public void onCreate(Dialog d);
  }

  /**
   * Drives the post-creation countdown shown in the loading dialog, using the outer fragment's
   * loadingFragment, vibrate and activity.
   */
  class MyCountDownTimer extends CountDownTimer {

    private String optInTokenId;
    /**
     * -1 means no tick has been seen yet; afterwards it holds the seconds value last used as the
     * baseline.
     */
    private double lastTimeVibrated = -1;

    public MyCountDownTimer(String optInTokenId, long countTo, long tick) {
      super(countTo, tick);
      this.optInTokenId = optInTokenId;
    }

    @Override
    public void onTick(long millisUntilFinished) {
      // Fractions of at most .5 are floored and larger ones kept: 3450 ms becomes 3.0 but 3950 ms
      // stays 3.95, and the header later shows the truncated whole second.
      double time = (double) millisUntilFinished / 1000;
      int wholes = (int) time;
      double fraction = time - wholes;
      if (fraction <= 0.5) {
        time = Math.floor(time);
      }

      // The first tick only records a baseline, without vibrating or changing the header.
      if (lastTimeVibrated == -1) {

        AMDLogger.LogDebug(Log.DEBUG, TAG, lastTimeVibrated + " " + time);
        lastTimeVibrated = time;
      } else {

        // Acts once the value has dropped a full second; a baseline of 4.0 and a tick giving 3.0
        // set the header to ".. 3 .." and vibrate for 50 ms.
        if ((lastTimeVibrated - time) >= 1) {

          AMDLogger.LogDebug(Log.DEBUG, TAG, lastTimeVibrated + " " + time);
          lastTimeVibrated = time;
          long milliSeconds = 50;
          // When the whole second reaches 0 the header shows the here-we-go text and the vibration
          // doubles to 100 ms.
          if ((int) time == 0) {
            milliSeconds *= 2;
            loadingFragment.setTVHeader(".. " + getString(R.string.amd_here_we_go) + " ..");
          } else {
            loadingFragment.setTVHeader(".. " + (int) time + " ..");
          }
          vibrate(milliSeconds);
        }
      }
    }

    @Override
    public void onFinish() {

      // return to the previous screen with the token of the created event
      Intent data = new Intent();
      // Dismissing with state loss allowed avoids an exception if the activity state has already
      // been saved. The result carries the token as "opt_in_token" and "event_created" as true,
      // then finish returns RESULT_OK to the caller.
      loadingFragment.dismissAllowingStateLoss();
      data.putExtra("opt_in_token", optInTokenId);
      data.putExtra("event_created", true);
      getActivity().setResult(Activity.RESULT_OK, data);
      getActivity().finish();
    }
  }

}
