/*
 * Maps a behaviour id string to a camera behaviour. "amd.media.action.IMAGE_CAPTURE" shows
 * stickers and gallery import and closes the camera only on an OK result, while "event_edit" hides
 * them and closes on any result, passing its data back. Any other id throws
 * NotImplementedException, and a null id makes the string switch throw NullPointerException.
 */
package com.allavo.ui.almalence;

import android.app.Activity;
import android.content.Intent;

import com.almalence.opencam.MainScreen;

import org.apache.commons.lang3.NotImplementedException;

public class AMDCameraFactory {

  /**
   * Each call builds a new anonymous instance whose getMyBehaviour returns the id it was built
   * from, so the id can be put in an intent and rebuilt from there.
   */
  public static IICameraBehaviour getBehavior(final String behaviorId) {
    final IICameraBehaviour retVal;
    switch (behaviorId) {
      case "amd.media.action.IMAGE_CAPTURE":
        retVal = new IICameraBehaviour() {
          @Override
          public boolean isShowElementsInScreen() {
            return true;
          }

          @Override
          public String getMyBehaviour() {
            return behaviorId;
          }

          @Override
          public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
            if(resultCode == Activity.RESULT_OK) {
              // Clears the forced filename on MainScreen and returns RESULT_OK without data.
              // Results other than OK leave the camera open.
              MainScreen.setForceFilename(null);
              activity.setResult(resultCode);
              activity.finish();
            }
          }
        };
        break;
      case "event_edit":
        retVal = new IICameraBehaviour() {
          @Override
          public boolean isShowElementsInScreen() {
            return false;
          }

          @Override
          public String getMyBehaviour() {
            return behaviorId;
          }

          @Override
          public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
            // Any result, including a cancel, is passed back with its data and closes the camera.
            activity.setResult(resultCode, data);
            activity.finish();
          }
      };
        break;
      default:
        throw new NotImplementedException("ex");
    }
    return retVal;
  }
}
