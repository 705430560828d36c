/*
 * Describes a photo waiting for upload: a caption and a file name, on top of the
 * notification-backed pending fields of the parent. The short constructor fills in the DEFAULT
 * upload state, a fresh notification id and the current time, then hands off to the full
 * constructor. In a Parcel, caption then filename follow the parent's fields.
 */
package com.allavo.model.pending;

import android.os.Parcel;
import android.os.Parcelable;

import com.allavo.AMDApplication;
import com.allavo.enums.AMDUploadStateEnum;

public class AMDPendingPhotoItem extends AMDNotificationPendingItem implements Cloneable
{
	String caption;
	String filename;
	
	public String getFilename() {
		return filename;
	}

	public String getCaption() {
		return caption;
	}

	/**
	 * Left empty so that AMDPendingPhotoHelper can fill the fields from a cursor row.
	 */
	public AMDPendingPhotoItem() {}
	
	public AMDPendingPhotoItem(String eventId, String entityId, String caption, String filename)
	{ 
		// Each new photo takes the next notification id from the application's builder, which
		// advances the builder's counter.
		this(eventId, entityId, caption, filename, AMDUploadStateEnum.DEFAULT, String.valueOf(AMDApplication
                .getNotificationBuilder().getNextId()), System.currentTimeMillis()); 
	}	
	public AMDPendingPhotoItem(String eventId, String entityId, String caption, String filename, AMDUploadStateEnum uploadStatus, String notificationId, long lastUpdate)
	{
		super(eventId, entityId, uploadStatus, notificationId, lastUpdate);
		
		this.caption = caption;
		this.filename = filename;
	}	
	public AMDPendingPhotoItem(Parcel in)
    {
        super(in);

        // Read in the order writeToParcel writes them: caption, then filename.
        caption = in.readString();
        filename = in.readString();
    }
	
	public static final Parcelable.Creator<AMDPendingPhotoItem> CREATOR = new Parcelable.Creator<AMDPendingPhotoItem>()
    {
        public AMDPendingPhotoItem createFromParcel(Parcel in)
        {
            return new AMDPendingPhotoItem(in);
        }
 
        public AMDPendingPhotoItem[] newArray(int size)
        {
            return new AMDPendingPhotoItem[size];
        }
    };

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeString(caption);
		dest.writeString(filename);
	}

	@Override
	public String toString()
	{
		// A null or empty caption gives "caption is empty"; a caption of "Beach" gives "caption is
		// Beach".
		return "caption is " + (caption != null && !caption.isEmpty() ? caption : "empty");
	}
}
