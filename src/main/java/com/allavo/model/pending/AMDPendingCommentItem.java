/*
 * Holds a comment waiting for upload: its text, subject and type, on top of the
 * notification-backed pending fields of the parent. The content constructor stamps the item with
 * the current time and with a fresh notification id from the application's notification builder.
 * The Parcel constructor and writeToParcel must handle the same fields in the same order: the
 * parent's fields first, then text, subject and type.
 */
package com.allavo.model.pending;

import android.os.Parcel;
import android.os.Parcelable;

import com.allavo.AMDApplication;

public class AMDPendingCommentItem extends AMDNotificationPendingItem{

	String text;
	String type;
	String subject;
	
	/**
	 * The empty constructor leaves every field null.
	 */
	public AMDPendingCommentItem() {}
	
	public AMDPendingCommentItem(String comment, String subject, String type, String eId)
	{
		// Building a comment draws the next id from the shared notification builder, so each
		// construction advances that counter.
		super(eId, String.valueOf(AMDApplication.getNotificationBuilder().getNextId()), System.currentTimeMillis());
		
		this.text = comment;
		this.subject = subject;
		this.type = type;
	}
	
	public AMDPendingCommentItem(Parcel in)
    {
        super(in);

        // The read order must match writeToParcel (text, subject, type); reading in another order
        // would swap the values between fields.
        this.text = in.readString();
        this.subject = in.readString();
        this.type = in.readString();
    }

	public String getType(){return this.type;}
	public String getSubject(){return this.subject;}
	
	public static final Parcelable.Creator<AMDPendingCommentItem> CREATOR = new Parcelable.Creator<AMDPendingCommentItem>()
    {
        public AMDPendingCommentItem createFromParcel(Parcel in)
        {
            return new AMDPendingCommentItem(in);
        }
 
        public AMDPendingCommentItem[] newArray(int size)
        {
            return new AMDPendingCommentItem[size];
        }
    };

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

        dest.writeString(text);
        dest.writeString(subject);
        dest.writeString(type);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

    @Override
    public String toString()
    {
        // Returns the raw comment text, so the result is null when no text was set.
        return this.text;
    }
    
}
