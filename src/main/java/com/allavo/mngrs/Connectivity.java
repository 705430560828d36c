/*
 * Answers two questions about the device's network through the system ConnectivityManager: whether
 * an active network is connected or connecting, and what short readable label describes its type.
 */
package com.allavo.mngrs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Connectivity {
	static public boolean isConnected(Context context) {
	   ConnectivityManager cm = 
	     (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	 
	   
	   // When there is no active network, getActiveNetworkInfo returns null. The
	   // NullPointerException that follows, like any other exception here, is turned into false.
	   try
	   {
		   NetworkInfo result = cm.getActiveNetworkInfo();
		   return result.isConnectedOrConnecting();
	   }
	   catch(Exception ex)
	   {
		   return false;
	   }
	}
	
	static public String getConnectionState(Context ctx)
	{
		String retVal = "not connected";
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		
		boolean isConnected = info != null && info.isConnectedOrConnecting();
		// Only the listed types get a label. A connected network of any other type falls to
		// default and keeps "not connected"; for example, a connected TYPE_WIFI yields "WiFi".
		if(isConnected)
		{
			switch (info.getType()) {
			case ConnectivityManager.TYPE_MOBILE_MMS:
				retVal = "mobile mms";
				break;
			case ConnectivityManager.TYPE_MOBILE_SUPL:
				retVal = "mobile supl";
				break;
			case ConnectivityManager.TYPE_MOBILE_DUN:
				retVal = "mobile dun";
				break;
			case ConnectivityManager.TYPE_MOBILE:
				retVal = "mobile";
				break;
			case ConnectivityManager.TYPE_MOBILE_HIPRI:
				retVal = "mobile hipri";
				break;
			case ConnectivityManager.TYPE_WIMAX:
				retVal = "wimax";
				break;
			case ConnectivityManager.TYPE_WIFI:
				retVal = "WiFi";
				break;
			default:
				break;
			}
		}
		
		return retVal;
	}
}
