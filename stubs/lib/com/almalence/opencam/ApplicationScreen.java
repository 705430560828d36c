// Stands in for Almalence OpenCamera's ApplicationScreen (not served): holds the GUI of the camera
// screen created last.
package com.almalence.opencam;

import com.almalence.opencam.ui.GUI;

public class ApplicationScreen {

    static GUI guiManager;

    public static GUI getGUIManager() {
        return guiManager;
    }
}
