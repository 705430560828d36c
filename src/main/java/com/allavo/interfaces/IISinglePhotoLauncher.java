package com.allavo.interfaces;

import com.allavo.model.general.AMDGeneralItem;

/**
 * interface for a listener of the click on a photo item
 */
public interface IISinglePhotoLauncher {
    /**
     * show the photo item view, either in full screen mode or regular
     *
     * @param ids            - ids passed along to the view
     * @param photoItem      - the photo item to show
     * @param isStartInFSMod - whether to start in full screen mode or regular
     */
    void showSinglePhotoView(int[] ids, AMDGeneralItem photoItem, boolean isStartInFSMod);
}
