// Stands in for Almalence OpenCamera's AlmalenceGUI (not served): the shutter takes the picture,
// the flash button steps through auto (3), on (1) and off (0), the camera button switches between
// back and front camera; both settings are kept in the default preferences.
package com.almalence.opencam.ui;

import android.content.SharedPreferences;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;

import com.allavo.R;
import com.almalence.opencam.MainScreen;

public class AlmalenceGUI extends GUI {

    /** The what and arg1 of the message that tells the screen the flash mode changed. */
    private static final int MSG_BROADCAST = 9999;
    private static final int MSG_FLASH_CHANGED = 64;

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void onButtonClick(View button) {
        MainScreen screen = MainScreen.thiz;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);
        int id = button.getId();
        if (id == R.id.buttonShutter) {
            screen.takePicture();
        } else if (id == R.id.flashButton) {
            int mode = screen.getFlashModePref(3);
            prefs.edit().putInt(MainScreen.FLASH_MODE_KEY, mode == 3 ? 1 : mode == 1 ? 0 : 3).commit();
            screen.handleMessage(Message.obtain(null, MSG_BROADCAST, MSG_FLASH_CHANGED, 0));
        } else if (id == R.id.camerachangeButton) {
            String key = screen.getString(R.string.Preference_UseFrontCameraValue);
            prefs.edit().putBoolean(key, !prefs.getBoolean(key, false)).commit();
        }
    }
}
