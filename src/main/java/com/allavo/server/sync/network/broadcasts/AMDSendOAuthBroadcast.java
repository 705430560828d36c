/*
 * Sends a local broadcast with an OAuth result: title, detail text, login type and a success flag.
 */
package com.allavo.server.sync.network.broadcasts;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.allavo.AMDApplication;
import com.allavo.enums.UserTypeEnum;

public class AMDSendOAuthBroadcast {

	public void sendOAuthBroadcast(String titleText,
			String contentText, UserTypeEnum loginType,
			boolean isActionResultSuccess) {

		Intent i = new Intent("com.allavo.action.USER_OAUTH_RESULT");


		i.putExtra("com.allavo.ACTION_TYPE", titleText);
		i.putExtra("com.allavo.data.DETAILS", contentText);
		// The enum is stored as a Serializable extra, so receivers read it with
		// getSerializableExtra and a cast.
		i.putExtra("com.allavo.action.USER_LOGIN_TYPE", loginType);
		i.putExtra("is_action_result_success",
				isActionResultSuccess);

        LocalBroadcastManager.getInstance(AMDApplication.mApplicationContext).sendBroadcast(i);
	}

}
