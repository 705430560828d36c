/*
 * Runs the parent camera activity as a scan screen: it forces the rear camera, lays a scan overlay
 * over the content view, blocks touches on the overlay's header and background, and sets the top
 * logo image.
 */
package com.allavo.ui.entrance;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.allavo.R;
import com.allavo.ui.almalence.AMDAlmalenceActivity;
import com.allavo.util.AMDWhiteLabelUtils;

public class AMDScanQRActivity extends AMDAlmalenceActivity {
    
    @Override
    public void onCreate(Bundle icicle) {
        /*
         * Make sure the almalence engine doesn't use the front camera.
         */
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // commit() writes synchronously, so the preference is already stored when super.onCreate
        // runs.
        prefs.edit().putBoolean(getResources().getString(R.string.Preference_UseFrontCameraValue), false).commit();
        
        super.onCreate(icicle);
        ViewGroup view = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        // Inflating with a root attaches the layout to that root and returns the root, so ret is
        // the content view and the lookups below search all of it.
        View ret = getLayoutInflater().inflate(R.layout.amd_activity_main_page_scan, view);
        getRidOfViewTouchEvents(ret.findViewById(R.id.amd_mainPageHeader));
        getRidOfViewTouchEvents(ret.findViewById(R.id.amd_scannerBackgroundLayout));

        ImageView mAMDLogo = (ImageView)ret.findViewById(R.id.amd_mainPageLogo);
        AMDWhiteLabelUtils.setScanQRTopImage(mAMDLogo);
    }

    /**
     * Clears the view's click listener and adds a touch listener that consumes every event, so
     * presses on these overlay areas stop there and do not reach the views behind them.
     */
    public void getRidOfViewTouchEvents(View view) {
        view.setOnClickListener(null);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
    }
    
    @Override
    protected boolean isEventIdMatter() {
        return false;
    }
}
