/*
 * Handles a URI-launched intent by taking the URI's last path segment as an opt-in token. It
 * passes the token to AMDEntranceActivity as the "opt_in_token" extra with
 * FLAG_ACTIVITY_CLEAR_TOP. It then finishes itself in every case, so it never stays on the back
 * stack.
 */
package com.allavo.ui.scheme;

import static android.util.Log.DEBUG;
import static com.allavo.util.AMDLogger.LogDebug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.allavo.mngrs.Manager;
import com.allavo.ui.entrance.AMDEntranceActivity;

public class AMDSchemeHandlerActivity extends Activity {

	private static final String TAG = "AMDSchemeHandlerActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogDebug(DEBUG,TAG,"onCreate");
		super.onCreate(savedInstanceState);

		String optInToken = getIntent().getData().getLastPathSegment();
		// Without a token nothing is started and the activity just closes.
		if (optInToken != null) {
			LogDebug(DEBUG,TAG,"opt-in token received");
			Intent i = new Intent(this, AMDEntranceActivity.class);
			i.putExtra("opt_in_token", optInToken);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Manager.setPendingTransition(this);
			startActivity(i);
		}
		finish();
	}

}
