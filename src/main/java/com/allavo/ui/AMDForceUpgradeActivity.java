package com.allavo.ui;

import com.allavo.ui.entrance.UpdateVersionActivity;

/**
 * The screen shown when the server requires a newer version: AMDActivityFacade starts it and
 * finishes the running screen. It is the update screen, whose button opens the app's address.
 */
public class AMDForceUpgradeActivity extends UpdateVersionActivity {
}
