/*
 * Screen asking the user to update the app; its link button opens the app address held by
 * GlobalDataStore in a browser through ACTION_VIEW.
 */
package com.allavo.ui.entrance;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.allavo.R;
import com.allavo.mngrs.GlobalDataStore;
import com.allavo.util.AMDLogger;

/**
 * Activity to show update existing one dialog
 * 
 */
public class UpdateVersionActivity extends Activity {

  private static final String TAG = "UpdateVersionActivity";

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    AMDLogger.LogDebug(Log.DEBUG, TAG, "onCreate");
    super.onCreate(savedInstanceState);

    setContentView(R.layout.amd_update_version);
    final Button link = (Button) findViewById(R.id.link);
    link.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(final View v) {
        AMDLogger.LogDebug(Log.DEBUG, TAG, "onClick link");
        // The address is read when the button is tapped, not when the screen is created.
        final Intent browserIntent =
            new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalDataStore.getInstance()
                .getAppUrl()));
        startActivity(browserIntent);
      }
    });
  }
}
