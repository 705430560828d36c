/*
 * Camera screen built on MainScreen that hands its lifecycle callbacks, state save and restore,
 * new intents, results, service starts and activity launches to one AMDActivityFacade. The facade
 * is created on first use and holds the event id and the announcement handling, which getEventId
 * and setEventId reach directly. Launching an activity for a result and finishing also call
 * Manager.setPendingTransition afterwards. The inherited thiz field is set on restart and on
 * results, and cleared on stop.
 */
package com.allavo.ui.almalence;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.almalence.opencam.MainScreen;
import com.allavo.facades.AMDActivityFacade;
import com.allavo.interfaces.IIActivityFacadeHolder;
import com.allavo.interfaces.IIShowAnnouncement;
import com.allavo.interfaces.IISinglePhotoLauncher;
import com.allavo.mngrs.Manager;
import com.allavo.model.announcement.AMDAnnouncementItem;
import com.allavo.model.general.AMDGeneralItem;
import com.allavo.ui.AMDSinglePhotoViewShower;
import com.allavo.util.AMDLogger;

public class AMDAlmalenceActivity extends MainScreen implements IIShowAnnouncement, IISinglePhotoLauncher,
    IIActivityFacadeHolder {

  public static final int SINGLE_PHOTO = 102;
  private static final String TAG = AMDLogger.makeLogTag(AMDAlmalenceActivity.class);
  private AMDActivityFacade tasksFacade;

  /**
   * The facade is created on the first call, and isEventIdMatter is read only at that moment, so a
   * subclass override fixes this setting for the life of the activity.
   */
  @Override
  public AMDActivityFacade getActivityFacade() {
    if (tasksFacade == null) {
      tasksFacade = new AMDActivityFacade(isEventIdMatter());
    }
    return tasksFacade;
  }

  @Override
  public boolean isImmediateShowAnnouncement() {
    return false;
  }

  @Override
  public void onAnnouncementAdded(Activity activity, AMDAnnouncementItem announcementItem) {
    getActivityFacade().onAnnouncementAdded(activity, announcementItem);
  }

  /**
   * get into single photo view fragment with animation
   *
   * @param dimensions
   * @param item
   */
  @Override
  public void showSinglePhotoView(int[] dimensions, AMDGeneralItem item, boolean isShowAnimation) {
    AMDSinglePhotoViewShower.showSinglePhotoView(this, dimensions, item, isShowAnimation, SINGLE_PHOTO);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The facade gets the saved state before MainScreen.onCreate runs and again afterwards with
    // this activity, so keep one call on each side of super.
    getActivityFacade().preSuperOnCreate(savedInstanceState);
    super.onCreate(savedInstanceState);
    getActivityFacade().onCreate(this, savedInstanceState, true);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    getActivityFacade().onDestroy(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    getActivityFacade().onResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    getActivityFacade().onPause(this);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    AMDLogger.LogDebug(Log.INFO, TAG, "onRestoreInstanceState");
    super.onRestoreInstanceState(savedInstanceState);
    // The facade restores its state after super, the counterpart of onSaveInstanceState, where it
    // writes into outState before super saves.
    getActivityFacade().onRestoreInstanceState(savedInstanceState);
  }

  @Nullable
  @Override
  public ComponentName startService(Intent service) {
    // The facade is shown the service intent before the service is started.
    getActivityFacade().onStartService(service);
    return super.startService(service);
  }

  public String getEventId() {
    return getActivityFacade().getEventId();
  }

  public void setEventId(String eventId) {
    getActivityFacade().getEventDataHandler().setEventId(eventId);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Sets thiz again if onStop cleared it, before super handles the result.
    if (thiz == null) {
      thiz = this;
    }
    super.onActivityResult(requestCode, resultCode, data);
    getActivityFacade().onActivityResult(data);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    getActivityFacade().onNewIntent(intent);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    AMDLogger.LogDebug(Log.INFO, TAG, "onSaveInstanceState");
    getActivityFacade().onSaveInstance(outState);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void startActivityForResult(Intent intent, int requestCode) {
    // The facade sees the intent before the launch, so subclasses must add their extras before
    // calling this method, as AMDNewCameraActivity does with the behaviour extra.
    getActivityFacade().onStartActivityForResult(intent);
    super.startActivityForResult(intent, requestCode);

    //mark the intent to shift activities in manager
    Manager.setPendingTransition(this);
  }


  @Override
  protected void onStop() {
    super.onStop();
    // thiz is cleared while the activity is stopped and set again in onRestart.
    thiz = null;
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    thiz = this;
  }

  @Override
  public void finish() {
    super.finish();
    //mark the intent that we finish this activity to shift activities in manager
    Manager.setPendingTransition(this);
  }

  /**
   * Check if we need eventId in bundle.
   *
   * @return true by default
   */
  protected boolean isEventIdMatter() {
    return true;
  }
}
