/*
 * Sends a local broadcast with a user operation result. It uses the same extra keys as the OAuth
 * result but its own action string, so a receiver has to register for each action separately.
 */
package com.allavo.server.sync.network.broadcasts;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.allavo.AMDApplication;
import com.allavo.enums.UserTypeEnum;

public class AMDSendUserOperationBroadcast {

	public void sendUserBroadcast(String titleText,
			                             String contentText,
			                             UserTypeEnum loginType,
			                             boolean isActionResultSuccess
			                             ) {

		// Intent filters match the action exactly, so receivers must use this string as written.
		final Intent i = new Intent("com.allavo.user_operation_result");

		i.putExtra("com.allavo.ACTION_TYPE", titleText);
		i.putExtra("com.allavo.data.DETAILS", contentText);
		i.putExtra("com.allavo.action.USER_LOGIN_TYPE", loginType);
		i.putExtra("is_action_result_success",
				isActionResultSuccess);

        LocalBroadcastManager.getInstance(AMDApplication.mApplicationContext).sendBroadcast(i);
	}

}
