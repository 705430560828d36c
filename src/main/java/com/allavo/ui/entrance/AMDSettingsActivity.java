/*
 * Settings screen that shows the login state, lets a guest edit a nickname, signs users in or out,
 * opens the terms page and writes a feedback email. On back, an edited nickname goes to a network
 * service, and the screen waits for a local broadcast before it returns RESULT_OK. Otherwise it
 * returns RESULT_CANCELED with IS_HAVE_EVENTS, taken from loader 4's events cursor. Feedback also
 * uploads logs: a background thread loads the saved logs and signals SettingsHandler, and
 * whichever comes second, that signal or the feedback tap, starts the upload. When an event is
 * open, the upload first dumps the event feed from loader 3.
 */
package com.allavo.ui.entrance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.allavo.R;
import com.allavo.enums.UserTypeEnum;
import com.allavo.interfaces.OnLoseFocusListener;
import com.allavo.mngrs.GlobalDataStore;
import com.allavo.mngrs.Manager;
import com.allavo.model.event.AMDEventHelper;
import com.allavo.model.general.AMDGeneralItem;
import com.allavo.model.pending.AMDPendingUserItem;
import com.allavo.oauthmodule.endpoints.AMDBaseEndpoint;
import com.allavo.provider.AMDContract;
import com.allavo.service.AMDNetworkEventOperationsService;
import com.allavo.service.AMDNetworkService;
import com.allavo.service.AMDNetworkUserOperationsService;
import com.allavo.ui.AMDBaseLoaderActivity;
import com.allavo.ui.dialog.AMDLoadingDialogFragment;
import com.allavo.ui.dialog.login.AMDLoginDialogFragment;
import com.allavo.ui.dialog.login.action.AMDLoginAction;
import com.allavo.ui.dialog.login.action.AMDLogoutAction;
import com.allavo.ui.live.AMDOnBackPressedListPositionSaver;
import com.allavo.ui.widget.AMDButtonView;
import com.allavo.ui.widget.AMDTextView;
import com.allavo.ui.widget.AMDUnfocusedEditTextView;
import com.allavo.util.AMDLogger;
import com.allavo.util.AMDWhiteLabelUtils;
import com.allavo.util.AccountUtils;
import com.allavo.util.UserImageLoadingUtils;

import java.lang.ref.WeakReference;

public class AMDSettingsActivity extends AMDBaseLoaderActivity implements View.OnClickListener,
    AMDLoginDialogFragment.IIThrowUserOutOfEvent {
  /**
   * Result extra telling the caller whether the events cursor from loader 4 held any rows when the
   * screen closed.
   */
  public static final String IS_HAVE_EVENTS = "is_have_events";
  public static final String LOADING = "loading";
  /**
   * Result extra set to true by throwUserOutOfEvent, so the caller can tell that exit apart from a
   * plain cancel.
   */
  public static final String THROW_OUT_OF_EVENT = "throw_out_of_event";

  @Override
  public String getTag() {
    return TAG;
  }

  AMDTextView mUserNameText;
  View mLoginStatusText;
  Button mLogoutButton;
  boolean isLoginStatusChanged = false;
  private Cursor mCursor;
  /**
   * Static so the worker thread started in onCreate can post to it; each onCreate replaces it with
   * a handler bound to the new instance.
   */
  static Handler handler;
  /**
   * Set when feedback is requested before the saved logs have loaded; trySendLogs then starts the
   * upload once loading ends.
   */
  private boolean isWaitingForLogsToFinish;
  /**
   * Set by trySendLogs on the UI thread; sendFeedback reads it to decide between uploading now and
   * waiting.
   */
  private boolean isLoadingLogsFinished;
  /**
   * Counts logo taps toward NUMBER_OF_LOGO_CLICKS; reset to zero in onCreate and after each server
   * switch.
   */
  private int mSettingsServerChangeCounter;
  Button mProvideFeedbackButton;
  ImageView mAMDLogo;
  /**
   * Name stored when the screen is created, written back into the edit box if it loses focus while
   * empty.
   */
  private String mostUpdatedUserName;

  /**
   * Request code matched in onActivityResult to show the thanks dialog after the email app
   * returns.
   */
  private static final int EMAIL_ACTIVITY = 990;

  private boolean isHaveEvents;
  private boolean isEncounteredError;
  AMDLoadingDialogFragment loadingFragment;
  BroadcastReceiver nameChangedReceiver;

  private static final String TAG = AMDLogger.makeLogTag(AMDSettingsActivity.class);
  /**
   * On the third logo tap the logging server is switched and the count starts over.
   */
  public static final int NUMBER_OF_LOGO_CLICKS = 3;
  private static final String WEB_HTTPS = "https://";
  private static final String WEB_URL_DEFAULT = "www.events-app.example";


  @Override
  public boolean isImmediateShowAnnouncement() {
    // True only while an event is open.
    return getEventId() != null;
  }

  View dividerTop;
  View dividerBottom;
  Button mLegalButton;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.amd_activity_settings);

    mSettingsServerChangeCounter = 0;

    mostUpdatedUserName = AccountUtils.getAMDUserName();

    mProfilePicture = (ImageView) findViewById(R.id.amd_user_photo);
    mLoginStatusText = findViewById(R.id.amd_login_status);
    mLoginBtn = (AMDButtonView) findViewById(R.id.amd_login_btn);

    mUserNameEditText = (AMDUnfocusedEditTextView) findViewById(R.id.amd_userSettingsEditName);
    mUserNameText = (AMDTextView) findViewById(R.id.amd_userSettingsUserName);
    mLogoutButton = (Button) findViewById(R.id.amd_userSettingsLogout);
    mProvideFeedbackButton = (Button) findViewById(R.id.amd_userSettingsProvideFeedback);
    userNameWrapper = findViewById(R.id.amd_userSettingsUserNameLayout);
    dividerTop = findViewById(R.id.amd_dividerTop);
    dividerBottom = findViewById(R.id.amd_dividerBottom);
    mLegalButton = (Button) findViewById(R.id.amd_user_settings_legal);
    mAMDLogo = (ImageView) findViewById(R.id.amd_settingsLogo);
    mAMDLogo.setOnClickListener(this);


    // The handler is assigned before the thread starts, so the thread's sendMessage posts to this
    // instance's handler.
    handler = new SettingsHandler(this);
    new Thread(new Runnable() {
      @Override
      public void run() {
        AMDLogger.getLogger().getSavedLogs();

        // The message keeps its default what of 0, which SettingsHandler maps to trySendLogs on
        // the UI thread.
        Message msg = new Message();
        msg.arg1 = 0;
        handler.sendMessage(msg);
      }
    }).start();

    mUserNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // The login button and status text are hidden while the name is being edited and shown
        // again when focus leaves.
        if (hasFocus) {
          mLoginBtn.setVisibility(View.INVISIBLE);
          mLoginStatusText.setVisibility(View.INVISIBLE);
        } else {
          mLoginBtn.setVisibility(View.VISIBLE);
          mLoginStatusText.setVisibility(View.VISIBLE);
        }
      }
    });

    OnLoseFocusListener loseFocus = new OnLoseFocusListener() {
      @Override
      public void loseFocus() {
        mLoginStatusText.setVisibility(View.VISIBLE);
        mLoginBtn.setVisibility(View.VISIBLE);
        mUserNameEditText.clearFocus();
        mAMDLogo.requestFocus();
        // on exiting focus check the username is not empty and if it is empty
        // put old userName back in the edit text
        String newText = mUserNameEditText.getText().toString();
        // An empty name is never left in the box; the stored name is restored instead.
        if (newText.length() == 0) {
          mUserNameEditText.setText(mostUpdatedUserName);
        }

      }
    };

    mUserNameEditText.setOnLoseFocus(loseFocus);

    mLoginBtn.setOnClickListener(this);
    mLogoutButton.setOnClickListener(this);
    mProvideFeedbackButton.setOnClickListener(this);
    mLegalButton.setOnClickListener(this);



    AMDWhiteLabelUtils.setImageOfSettingBottom(mAMDLogo);
    reLoginVisually();

    // Both dividers are set to twice the avatar size dimension.
    int width = (getResources().getDimensionPixelSize(R.dimen.amd_settings_user_size)) * 2;
    dividerTop.getLayoutParams().width = width;
    dividerBottom.getLayoutParams().width = width;

    // Loads the events table so isHaveEvents is known before the user leaves.
    reloadLoaderGetAllEvents();
  }

  /**
   * Loader 3 queries the live feed of the open event for the current profile, newest first, and is
   * only started from readyToSendLogs. Loader 4 queries the whole events table. Any other id
   * returns null.
   */
  @Override
  public Loader onCreateLoader(int id, Bundle bundle) {
    Loader<Cursor> retVal = null;
    switch (id) {
      case 3:
        final String eventId = getEventId();
        final String userId = AccountUtils.getAMDProfileId();
        Uri liveFeedUri =
            AMDContract.LiveFeed.buildEventFeedObserverUri(eventId, userId);

        AMDLogger.LogDebug(Log.DEBUG, TAG, "Creating event feed loader for "
            + liveFeedUri);

        retVal =
            new CursorLoader(getApplicationContext(), liveFeedUri,
                AMDGeneralItem.LiveFeedQuery.PROJECTION, null, null,
                "created_at DESC");
        break;
      case 4:
        retVal = new CursorLoader(this, AMDContract.Events.CONTENT_URI,
            AMDEventHelper.EventsQuery.PROJECTION, null, null, null);
        break;
    }
    return retVal;
  }

  @Override
  public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {

    switch (cursorLoader.getId()) {
      case 3:
        // The feed cursor belongs to loader 3, so it is neither kept in mCursor nor closed here.
        sendFeedUsingCursor(cursor);
        break;
      case 4:
        // The previous events cursor is closed only when the loader delivers a different one, so a
        // cursor that is still current is never closed under the activity.
        if (mCursor != null) {
          if (mCursor != cursor) {
            mCursor.close();
          } else {
            // do nothing same cursor gives back old data
            // we do not want to close our cursor maybe it have legitimate
            // data
          }
        }
        mCursor = cursor;
        // True only for a non-null cursor with at least one row; an empty or null cursor leaves it
        // false.
        isHaveEvents = false;
        if (mCursor != null && mCursor.getCount() > 0) {
          isHaveEvents = true;
        }
        break;
    }
  }


  /**
   * long debugging
   * 
   * @param str
   */
  public static void longInfo(String str) {
    // Splits on 4000 characters and recurses on the rest; a 9000-character string is logged as
    // 4000, 4000 and 1000 characters.
    if (str.length() > 4000) {
      AMDLogger.LogDebug(Log.INFO, TAG, str.substring(0, 4000));
      longInfo(str.substring(4000));
    } else
      AMDLogger.LogDebug(Log.INFO, TAG, str);
  }

  /**
   * send logs to server log uploader
   */
  private void trySendLogs() {
    // Runs when the saved logs have loaded; uploads only if sendFeedback already asked for it,
    // otherwise sendFeedback will start the upload itself.
    isLoadingLogsFinished = true;
    if (isWaitingForLogsToFinish)
      readyToSendLogs();

  }

  /**
   * create the text to send to server using a cursor which have the data in it
   * 
   * @param cursor
   */
  private void sendFeedUsingCursor(Cursor cursor) {

    // Starts with an empty object so each row can be prefixed with a comma; two rows give
    // [{},{…},{…}], and an empty cursor gives just [{}]. Columns 1, 2 and 4 are read as type, id
    // and creation time from LiveFeedQuery.PROJECTION.
    StringBuilder builder = new StringBuilder("[{}");
    // go over each item
    while (cursor.moveToNext()) {
      builder.append(",");
      builder.append("{\n");
      // type
      builder.append("type:" + cursor.getString(1));
      builder.append(",\n");
      // id
      builder.append("id:" + cursor.getString(2));
      builder.append(",\n");
      // timetamp
      builder.append("created_at:" + cursor.getLong(4));
      builder.append("\n}");
    }

    builder.append("]");

    // The feed dump goes into the log first, so the upload that follows includes it.
    longInfo(builder.toString());

    sendLogs();
  }

  /**
   * mode this client to the direction that it should get the logs upload it.
   */
  private void readyToSendLogs() {
    // With an open event the feed loader is restarted and its onLoadFinished ends in sendLogs;
    // without one the logs are sent right away.
    if (getEventId() != null) {
      getSupportLoaderManager().restartLoader(3, null,
          this);

    } else {
      sendLogs();
    }
  }

  /**
   * send the logs for upload. we use it only after all the logs are ready and
   * uploaded to the server upload Service queue.
   */
  private void sendLogs() {
    // The log file is deleted straight after the upload call, so a second upload starts from a new
    // file.
    AMDLogger.getLogger().uploadAllLogs(getEventId(), AccountUtils.getAMDProfileId());
    // delete the log file after upload
    AMDLogger.getLogger().deleteLogFile();
  }

  AMDButtonView mLoginBtn;
  AMDUnfocusedEditTextView mUserNameEditText;
  ImageView mProfilePicture;
  View userNameWrapper;

  /**
   * set the right visual state best on the log in status
   */
  private void reLoginVisually() {

    // Picks one of three states: no stored name; a name without registration (guest, editable
    // nickname); or a registered user, whose details and picture are loaded and whose name box is
    // hidden and locked.
    boolean isLoggedIn = false;

    String uName = AccountUtils.getAMDUserName();

    boolean isImageSet = false;
    if (uName != null && !uName.equals("")) {

      // Check if logged with any user type
      if (AccountUtils.isUserRegistered()) {
        isLoggedIn = true;
        isImageSet = true;
        // The fourth flag is true for every user type except Facebook.
        UserImageLoadingUtils.loadUserDetails(uName, mUserNameText,
            AccountUtils.getAMDProfileId(), mProfilePicture,
            getResources().getDimensionPixelSize(R.dimen.amd_settings_user_size),
            !UserTypeEnum.FACEBOOK.equals(AccountUtils.getUserType()),
            Manager.getDisplayOptions().showImageOnLoading(R.drawable.ic_amd_placeholder_big)
                .build());

        mUserNameEditText.setText("");
        mUserNameEditText.setVisibility(View.GONE);
      } else {
        // A guest sees the stored name in the edit box, with the login controls visible.
        mUserNameEditText.setText(uName);
        if (mUserNameEditText.getVisibility() == View.GONE) {
          mUserNameEditText.setVisibility(View.VISIBLE);
        }
        mLoginStatusText.setVisibility(View.VISIBLE);
        mLoginBtn.setVisibility(View.VISIBLE);
        mUserNameEditText.setText(uName);
      }
    } else {
      // With no stored name the edit box is hidden.
      if (mUserNameEditText.getVisibility() == View.VISIBLE) {
        mUserNameEditText.setVisibility(View.GONE);
      }
    }

    // if there is no user picture to set
    if (!isImageSet) {
      // The placeholder is shown whenever no user details were loaded, which covers both guests
      // and users with no name.
      mProfilePicture.setScaleType(ImageView.ScaleType.FIT_CENTER);
      mProfilePicture.setImageResource(R.drawable.ic_amd_placeholder_big);
    }

    if (!isLoggedIn) {
      mLogoutButton.setVisibility(View.INVISIBLE);
      mLoginBtn.setVisibility(View.VISIBLE);
      mLoginStatusText.setVisibility(View.VISIBLE);
      userNameWrapper.setVisibility(View.GONE);
    } else {
      userNameWrapper.setVisibility(View.VISIBLE);
      mLoginBtn.setVisibility(View.INVISIBLE);
      mLoginStatusText.setVisibility(View.INVISIBLE);
      // A logged-in user cannot type into the name box, so trySaveUserName finds no change on
      // back.
      mUserNameEditText.setEnabled(false);
      mUserNameEditText.setInputType(InputType.TYPE_NULL);
      mLogoutButton.setVisibility(View.VISIBLE);
    }

  }

  @Override
  public void onClick(final View v) {

    // Each click is handled 50 ms later on a handler bound to the UI thread, and the runnable
    // keeps the clicked view to read its id.
    Handler delayHandler = new Handler();
    delayHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        int id = v.getId();
        switch (id) {
          case R.id.amd_login_btn:
            AMDLoginAction action = new AMDLoginAction(true, "settings login") {
              @Override
              public void commenceAction() {
                userLoggedIn();
              }

              @Override
              protected boolean isInUserTypeAllowedGroup(final UserTypeEnum type) {
                boolean retVal = false;
                if (type.equals(UserTypeEnum.FACEBOOK)
                    || type.equals(UserTypeEnum.NATIVE)) {
                  retVal = true;
                }
                return retVal;
              }
            };
            action.tryCommenceAction(AMDSettingsActivity.this);
            break;
          case R.id.amd_userSettingsLogout:
            showSignOutDialog();
            break;
          case R.id.amd_userSettingsProvideFeedback:
            sendFeedback();
            break;
          case R.id.amd_user_settings_legal:
            final String urlPart = Manager.getInstance().getString("web_url",
                WEB_URL_DEFAULT);
            final String address = WEB_HTTPS + urlPart + "/terms.html";

            final Intent browserIntent =
                new Intent(Intent.ACTION_VIEW, Uri.parse(address));
            AMDSettingsActivity.this.startActivity(browserIntent);
            overridePendingTransition(R.anim.fade_in, 0);

            break;
          case R.id.amd_settingsLogo:
            // switch the logging server after enough taps on the logo
            if (mSettingsServerChangeCounter < NUMBER_OF_LOGO_CLICKS) {
              mSettingsServerChangeCounter++;
              if (mSettingsServerChangeCounter == NUMBER_OF_LOGO_CLICKS) {
                AMDBaseEndpoint.changeGoToLoggingServer(getApplicationContext());
                mSettingsServerChangeCounter = 0;
              }
            }
            break;
        }
      }
    }, 50L);
  }

  /**
   * refresh the view after login and reload all events
   */
  private void userLoggedIn() {
    loginStatusChanged();
    // After login the UI is refreshed and a full events download is started.
    AMDNetworkEventOperationsService.startActionGetAllEvents(getApplicationContext());
  }


  private void reloadLoaderGetAllEvents() {
    Bundle args = new Bundle();
    // Restarts loader 4 if it already exists, so a second call reloads it instead of reusing old
    // results.
    if (getSupportLoaderManager().getLoader(4) != null) {
      getSupportLoaderManager().restartLoader(4, args, this);
    } else {
      getSupportLoaderManager().initLoader(4, args, this);
    }
  }

  /**
   * show the dialog whether the user really want to sign out
   */
  private void showSignOutDialog() {
    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
    alertDialog.setTitle(R.string.amd_log_out);
    alertDialog.setMessage(R.string.amd_log_out_content);
    alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

      }
    });
    alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        AMDLogoutAction logoutAction = new AMDLogoutAction() {
          @Override
          public void commenceAction() {
            // On logout the screen reports no events and clears the list positions saved for back
            // navigation.
            isHaveEvents = false;
            AMDOnBackPressedListPositionSaver.clearPositions();
            loginStatusChanged();

          }
        };
        logoutAction.tryCommenceAction(AMDSettingsActivity.this);
      }
    });
    alertDialog.show();
  }

  /**
   * mark the login status as changed and refresh the view
   */
  private void loginStatusChanged() {
    isLoginStatusChanged = true;
    reLoginVisually();
  }

  /**
   * Open an email to send a feedback
   */
  private void sendFeedback() {
    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
    String[] aEmailList = {
        getBaseContext().getResources().getString(R.string.contact_email)
    };

    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
        getResources().getString(R.string.feedback_from));
    String phoneModel = Build.MODEL;
    String androidVersion = Build.VERSION.RELEASE;
    String versionName = GlobalDataStore.getInstance().getLazyLocalAppVersion(getApplicationContext());
    // Version code reported if the package lookup fails.
    int versionCode = 22100114;
    try {
      versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      // keep the built-in value
    }
    StringBuilder builder = new StringBuilder();
    builder.append("\n");
    builder.append("AllaVo version name= ").append(versionName);
    builder.append("\n");
    builder.append("AllaVo version code= ").append(versionCode);
    builder.append("\n");
    builder.append("Phone type = ").append(phoneModel);
    builder.append("\n");
    builder.append("Android OS version = ").append(androidVersion);
    builder.append("\n");
    builder.append("network type = " + getNetworkType());
    builder.append("\n");
    builder.append("user  = ").append(AccountUtils.getAMDProfileId());
    builder.append("\n");
    // The body names the open event, or says there is none.
    if (getEventId() != null) {
      builder.append("event = ").append(getEventId());
    } else {
      builder.append("no event");
    }
    builder.append("\n");
    builder.append("\n\n\n\n\n");
    builder.append(getString(R.string.amd_please_write_feedback));
    builder.append("\n");

    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, builder.toString());

    emailIntent.setType("plain/text");

    // Uploads now if the logs have loaded; otherwise the flag makes trySendLogs upload when they
    // finish.
    if (isLoadingLogsFinished)
      readyToSendLogs();
    else
      isWaitingForLogsToFinish = true;

    // Without an email app a toast is shown; the log upload above has already been started either
    // way.
    try {
      startActivityForResult(emailIntent, EMAIL_ACTIVITY);
    } catch (ActivityNotFoundException ex) {
      Toast.makeText(AMDSettingsActivity.this,
          R.string.amd_there_are_no_email_applications_installed, Toast.LENGTH_SHORT).show();
    }
  }

  private String getNetworkType() {
    // Wi-Fi is checked first, then mobile; an empty string means neither is available and
    // connected.
    String retVal = "";

    ConnectivityManager connManager =
        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    if (mWifi != null && mWifi.isAvailable() && mWifi.isConnected()) {
      retVal = "WIFI";
    } else {
      mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
      if (mWifi != null && mWifi.isAvailable() && mWifi.isConnected()) {
        retVal = "MOBILE";
      }
    }
    return retVal;
  }

  /**
   * React on the event that the username has changed on the server
   */
  private void reactToNameChangedSuccess() {
    Intent finishActivityIntent = new Intent();
    finishActivityIntent.putExtra(IS_HAVE_EVENTS, isHaveEvents);
    setResult(Activity.RESULT_OK, finishActivityIntent);
    // Calls the base back handling directly, so this class's override does not try to save the
    // name again.
    super.reactToOnBackPressed();
  }

  /**
   * React on the event that the username has not changed on the server
   */
  private void reactToNameChangedError() {
    Toast.makeText(getApplicationContext(), "Try again", Toast.LENGTH_SHORT).show();
    // The flag makes the next back press leave at once, without sending the name again.
    isEncounteredError = true;
  }

  /**
   * send the edited username to the server if it changed and is valid
   */
  private boolean trySaveUserName() {
    boolean retVal = false;
    String currentUsername = AccountUtils.getAMDUserName();
    final String userName = mUserNameEditText.getText().toString().trim();
    // A name is sent only if, after trimming, it is non-empty and differs from the stored one. It
    // must also be under 32 characters, or contain a space if longer: a 40-character name with no
    // space is rejected and back proceeds normally.
    if (userName.length() > 0 && userName.equals(currentUsername) == false) {

      if (userName.length() < 32 || userName.length() >= 32 && userName.contains(" ")) {
        retVal = true;
        // An existing receiver is reused, so a repeated save does not create a second one.
        if (nameChangedReceiver == null) {
          nameChangedReceiver = new NameChangedBroadcastReceiver();
        }
        IntentFilter filter = new IntentFilter("com.allavo.user_operation_result");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
            nameChangedReceiver, filter);
        // The nickname update is handed to the network service as a guest item with the
        // NICKNAMED_GUEST type.
        AMDNetworkService.doNetworkCommunication(new Runnable() {
          @Override
          public void run() {
            AMDPendingUserItem userItem =
                new AMDPendingUserItem(userName, UserTypeEnum.NICKNAMED_GUEST.name(), "", null,
                    null);
            AMDNetworkUserOperationsService.startActionUpdateNickname(userItem);
          }
        });
      }

    }
    return retVal;
  }

  class NameChangedBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      // A result without the extra counts as a failure.
      boolean result =
          intent.getBooleanExtra("is_action_result_success", false);
      // The loading dialog was shown by reactToOnBackPressed when the save was started.
      loadingFragment.dismissAllowingStateLoss();
      if (result) {
        reactToNameChangedSuccess();
      } else {
        reactToNameChangedError();
      }
      // The receiver unregisters itself after one result, so each save waits for exactly one
      // broadcast.
      if (nameChangedReceiver != null) {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(
            nameChangedReceiver);

        nameChangedReceiver = null;
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // The thanks dialog appears only when the email activity returns RESULT_OK.
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
        case EMAIL_ACTIVITY:
          showThanksDialog();
          break;
      }
    }
  }

  @Override
  protected void onPause() {
    super.onPause();

    // While paused, no name result is delivered to this screen.
    if (nameChangedReceiver != null) {
      LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(
          nameChangedReceiver);
    }
  }


  @Override
  protected void reactToOnBackPressed() {
    // After a failed name save, back exits at once with no new attempt.
    if (isEncounteredError) {
      super.reactToOnBackPressed();
    } else {
      // When a save starts, the screen stays open behind a loading dialog until
      // NameChangedBroadcastReceiver ends it.
      if (trySaveUserName()) {
        loadingFragment = AMDLoadingDialogFragment.getInstance();
        loadingFragment.setHeader("our monkeys are on it");
        loadingFragment.show(getSupportFragmentManager(), LOADING);
      } else {
        // With nothing to save, the screen closes as cancelled but still reports whether events
        // exist.
        Intent resultIntent = new Intent();
        resultIntent.putExtra(IS_HAVE_EVENTS, isHaveEvents);
        setResult(Activity.RESULT_CANCELED, resultIntent);
        super.reactToOnBackPressed();
      }
    }
  }

  /**
   * show the "thanks for the feedback" dialog
   */
  private void showThanksDialog() {
    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
    alertDialog.setTitle(R.string.feedback_thank_you);
    alertDialog.setMessage(R.string.amd_feedback_sent);
    alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // do nothing
      }
    });
    alertDialog.show();
  }

  /**
   * <p>
   * The <code>SettingsHandler</code> tells the activity on the UI thread that
   * the saved logs finished loading
   */
  private static class SettingsHandler extends Handler {
    /**
     * A weak reference lets the activity be collected while a message is pending; if it is gone,
     * the message is dropped.
     */
    private final WeakReference<AMDSettingsActivity> reference;

    public SettingsHandler(AMDSettingsActivity settingsActivity) {
      reference = new WeakReference<AMDSettingsActivity>(settingsActivity);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 0:
          AMDSettingsActivity activity = reference.get();
          if (activity != null) {
            activity.trySendLogs();
          }
          break;
      }
    }
  }

  @Override
  public void throwUserOutOfEvent() {
    // Leaves as cancelled with the throw-out flag, skipping the name-save logic in
    // reactToOnBackPressed.
    final Intent intent = new Intent();
    intent.putExtra(THROW_OUT_OF_EVENT, true);
    setResult(Activity.RESULT_CANCELED, intent);
    finish();
  }
}
