/*
 * Describes a pending deletion or report of an entity in an event, adding an entity type and an
 * action to the content-pending fields of the parent. DELETE and REPORT are the action values
 * defined here, but the constructors accept any string without checking it. AMDPendingDeleteHelper
 * rebuilds these items from database rows, and the Parcel methods carry them between components.
 */
package com.allavo.model.pending;

import android.os.Parcel;
import android.os.Parcelable;

import com.allavo.enums.AMDUploadStateEnum;

public class AMDPendingDeleteItem extends AMDContentPendingItem implements Cloneable
{
	String entityType;
	String entityAction;
	
	public static final String DELETE = "delete";
	public static final String REPORT = "report";
	
	public String getEntityAction() {
		return entityAction;
	}

	public String getEntityType() {
		return entityType;
	}

	/**
	 * Left empty so that AMDPendingDeleteHelper can fill the package fields straight from a cursor
	 * row.
	 */
	public AMDPendingDeleteItem() {}
	
	public AMDPendingDeleteItem(String eventId, String entityId, String entityType, String entityAction)
	{ 
		// A new deletion starts in the DEFAULT upload state, stamped with the current time in
		// milliseconds.
		this(eventId, entityId, entityType, entityAction, AMDUploadStateEnum.DEFAULT, System.currentTimeMillis()); 
	}	
	public AMDPendingDeleteItem(String eventId, String entityId, String entityType, String entityAction, AMDUploadStateEnum uploadStatus, long lastUpdate)
	{
		super(eventId, entityId, uploadStatus, lastUpdate);
		
		this.entityType = entityType;
		this.entityAction = entityAction;
	}	
	public AMDPendingDeleteItem(Parcel in)
    {
        super(in);

        // Read after the parent's fields, type then action, in the order writeToParcel writes
        // them.
        entityType = in.readString();
        entityAction = in.readString();
    }
	
	public static final Parcelable.Creator<AMDPendingDeleteItem> CREATOR = new Parcelable.Creator<AMDPendingDeleteItem>()
    {
        public AMDPendingDeleteItem createFromParcel(Parcel in)
        {
            return new AMDPendingDeleteItem(in);
        }
 
        public AMDPendingDeleteItem[] newArray(int size)
        {
            return new AMDPendingDeleteItem[size];
        }
    };

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeString(entityType);
		dest.writeString(entityAction);
	}
}
