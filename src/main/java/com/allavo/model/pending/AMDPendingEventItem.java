/*
 * Base pending item for an event: a title, a design name and the path of a pending file, which the
 * constructor receives as bannerPath. writeToParcel and the Parcel constructor handle only these
 * three strings, in this order. The create and edit subclasses call them first and then append
 * their own fields, so the order is fixed for the subclasses as well.
 */
package com.allavo.model.pending;

import android.os.Parcel;
import android.os.Parcelable;

public class AMDPendingEventItem extends AMDBasePendingItem
{
	String title;
	String designName;

	String pendingFileName;

    public String getTitleName() {
        return title;
    }
    public String getDesignName() {
        return designName;
    }

	/**
	 * Returns the bannerPath that was passed to the constructor.
	 */
	public String getPendingFileName(){return pendingFileName;}

	/**
	 *
	 * @param title
	 * @param designName
	 * @param bannerPath
	 */
	public AMDPendingEventItem(String title, String designName, String bannerPath)
	{
        this.title = title;
        this.designName = designName;
	    this.pendingFileName = bannerPath;
	}
	
	public AMDPendingEventItem(Parcel in)
    {
		// Only these three strings are read; no fields of the parent class are restored from the
		// Parcel.
		title = in.readString();
        designName = in.readString();
        pendingFileName = in.readString();
    }

	public static final Parcelable.Creator<AMDPendingEventItem> CREATOR = new Parcelable.Creator<AMDPendingEventItem>()
    {
        public AMDPendingEventItem createFromParcel(Parcel in)
        {
            return new AMDPendingEventItem(in);
        }
 
        public AMDPendingEventItem[] newArray(int size)
        {
            return new AMDPendingEventItem[size];
        }
    };
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        // Writes in the same order the Parcel constructor reads: title, design name, file path.
        dest.writeString(title);
        dest.writeString(designName);
		dest.writeString(pendingFileName);
	}
}
