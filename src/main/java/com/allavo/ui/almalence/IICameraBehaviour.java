package com.allavo.ui.almalence;

import android.app.Activity;
import android.content.Intent;

/**
 * Per-id rules for the camera screen, obtained from AMDCameraFactory.getBehavior.
 */
public interface IICameraBehaviour {
    /**
     * Whether stickers and gallery import are shown on the camera screen.
     */
    boolean isShowElementsInScreen();

    /**
     * get my working behaviour(hardcode)
     *
     * @return behavior id
     */
    String getMyBehaviour();

    /**
     * Called when an activity started by the camera screen returns a result.
     *
     * @param requestCode given request code for camera activity
     * @param resultCode given result code for camera activity
     * @param data given data for camera activity
     * @param thiz  camera activity
     */
    void onActivityResult(int requestCode, int resultCode, Intent data, Activity thiz);

}
