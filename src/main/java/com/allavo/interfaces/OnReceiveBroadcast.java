/*
 * Callback with a broadcast receiver's onReceive shape, taking a Context and an Intent.
 */
package com.allavo.interfaces;

import android.content.Context;
import android.content.Intent;

public interface OnReceiveBroadcast {
    void onReceive(Context context, Intent intent);
}
