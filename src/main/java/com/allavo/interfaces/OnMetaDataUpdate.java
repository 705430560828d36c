/*
 * Listener that receives an updated AMDEventItem through updateData.
 */
package com.allavo.interfaces;

import com.allavo.model.event.AMDEventItem;

public interface OnMetaDataUpdate {
    void updateData(AMDEventItem eventItem);
}
