/*
 * Adds a timezone id and a time string to a pending event that is to be created. In a Parcel both
 * values follow the parent's title, design and file fields, so the Parcel constructor and
 * writeToParcel must read and write them in the same order.
 */
package com.allavo.model.pending;

import android.os.Parcel;
import android.os.Parcelable;

public class AMDPendingCreateEventItem extends AMDPendingEventItem{
	
	String timezoneId;
	String time;
	
	public String getTimezoneId() { return timezoneId; }
	
	public String getTime(){return this.time;}
	
	public AMDPendingCreateEventItem(String eventName, String eventDesign, String bannerPath, String timezoneId, String time)
	{
		super(eventName, eventDesign, bannerPath);
		
		this.timezoneId = timezoneId;
		this.time = time;
	}
	
	public AMDPendingCreateEventItem(Parcel in)
    {
        super(in);

        // The parent has already read its three strings, so these two come next, in the order
        // writeToParcel writes them.
        this.timezoneId = in.readString();
        this.time = in.readString();
    }
	
	public static final Parcelable.Creator<AMDPendingCreateEventItem> CREATOR = new Parcelable.Creator<AMDPendingCreateEventItem>()
    {
        public AMDPendingCreateEventItem createFromParcel(Parcel in)
        {
            return new AMDPendingCreateEventItem(in);
        }
 
        public AMDPendingCreateEventItem[] newArray(int size)
        {
            return new AMDPendingCreateEventItem[size];
        }
    };

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		
        dest.writeString(timezoneId);
        dest.writeString(time);
	}
}
