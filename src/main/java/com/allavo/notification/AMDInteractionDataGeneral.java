/*
 * Parcelable interaction data for general items, where the caller sets all four flags, including
 * open. CREATOR rebuilds instances through the base Parcel constructor, which reads the item with
 * the general item class's loader.
 */
package com.allavo.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.allavo.model.general.AMDGeneralItem;

public class AMDInteractionDataGeneral extends AMDInteractionData<AMDGeneralItem> {

    public static final Parcelable.Creator<AMDInteractionDataGeneral> CREATOR = new Parcelable.Creator<AMDInteractionDataGeneral>() {
        public AMDInteractionDataGeneral createFromParcel(Parcel in) {
            return new AMDInteractionDataGeneral(in);
        }

        public AMDInteractionDataGeneral[] newArray(int size) {
            return new AMDInteractionDataGeneral[size];
        }
    };

    public AMDInteractionDataGeneral(AMDGeneralItem parcelable, boolean isComment, boolean isWriteComment, boolean isRefresh, boolean isOpen) {
        super(parcelable, isComment, isWriteComment, isRefresh, isOpen);
    }

    public AMDInteractionDataGeneral(Parcel in) {
        super(in);
    }

    /**
     * Supplies the class whose loader the base Parcel constructor uses to read the general item
     * back.
     */
    @Override
    protected Class<AMDGeneralItem> getParcelableClass() {
        return AMDGeneralItem.class;
    }

}
