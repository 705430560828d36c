/*
 * Activity whose only job is to show a failure alert for a photo import and close itself when that
 * alert goes away. The intent flag is_not_supported chooses between the unsupported-source message
 * and the generic camera import error, defaulting to the latter. Both the OK button and cancelling
 * the dialog finish the activity, so it does not stay open behind a dismissed alert.
 */
package com.allavo.ui.camera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.allavo.R;
import com.allavo.ui.AMDBaseActivity;

public class AMDCameraDialogActivity extends AMDBaseActivity {
    private static final String TAG = "CameraDialogActivity";

	@Override
	public String getTag() {
		return TAG;
	}

    @Override
	public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        boolean isNotSupported = getIntent().getBooleanExtra("is_not_supported", false);
		// An empty full-size layout gives the activity a content view to sit behind the dialog.
		LinearLayout layout = new LinearLayout(getBaseContext());
		layout.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
				RadioGroup.LayoutParams.MATCH_PARENT));

		setContentView(layout);

		AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(R.string.action_title_failure);
        String msg;
        if (isNotSupported) {
            msg = getString(R.string.amd_importing_from_picassa_is_currently_not_supported);
        } else {
            msg = getString(R.string.camera_import_error_message);
        }
        dialog.setMessage(msg);

            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.button_ok),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // The dialog is dismissed before finish so it is closed before its
                            // activity goes away.
                            dialogInterface.dismiss();
                            finish();
                        }
                    });


		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				finish();
			}
		});

		dialog.show();
	}

}
