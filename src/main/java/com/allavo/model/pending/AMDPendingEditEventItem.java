/*
 * Adds a list of sticker ids to a pending event that is being edited. The list is written to the
 * Parcel as a string list after the parent's title, design and file fields, and it is read back in
 * that same order.
 */
package com.allavo.model.pending;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AMDPendingEditEventItem extends AMDPendingEventItem
{
	/**
	 * Returns the stored list itself, so changes made by a caller show up in this item.
	 */
	public ArrayList<String> getStickerIds(){return stickerIds; }
	
	ArrayList<String> stickerIds;
	
	public AMDPendingEditEventItem(String eventName, String eventDesign, String bannerPath, ArrayList<String> stickerIds)
	{
		super(eventName, eventDesign, bannerPath);
		
		this.stickerIds = stickerIds;
	}
	
	public AMDPendingEditEventItem(Parcel in)
    {
        super(in);

        // readStringList fills a list that already exists, so an empty one is created first.
        this.stickerIds = new ArrayList<String>();
        in.readStringList(stickerIds);
    }
	
	public static final Parcelable.Creator<AMDPendingEditEventItem> CREATOR = new Parcelable.Creator<AMDPendingEditEventItem>()
    {
        public AMDPendingEditEventItem createFromParcel(Parcel in)
        {
            return new AMDPendingEditEventItem(in);
        }
 
        public AMDPendingEditEventItem[] newArray(int size)
        {
            return new AMDPendingEditEventItem[size];
        }
    };

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		
        // Written after the parent's fields, to match the Parcel constructor.
        dest.writeStringList(stickerIds);
	}
}
