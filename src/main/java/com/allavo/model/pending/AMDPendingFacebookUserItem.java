/*
 * Carries a user id and a token waiting for upload, on top of the event-pending parent. The
 * constructor stores the user id in the inherited id field and passes an empty string to the
 * parent. The token is parceled after the parent's fields.
 */
package com.allavo.model.pending;

import android.os.Parcel;
import android.os.Parcelable;

public class AMDPendingFacebookUserItem extends AMDBaseEventPendingItem  {
	String token;

    /**
     * Returns the token given to the constructor or to setUserToken; it is null after the empty
     * constructor.
     */
    public String getUserToken(){ return this.token; }
    public void setUserToken(String token){ this.token = token; }

    public AMDPendingFacebookUserItem(){}

    public AMDPendingFacebookUserItem(String userId, String token)
	{
		super("");
        this.id = userId;
		this.token = token;
    }
	public AMDPendingFacebookUserItem(Parcel in)
    {
        super(in);

        // Read after the parent's fields, matching the order in writeToParcel.
        this.token = in.readString();
    }
	public static final Parcelable.Creator<AMDPendingFacebookUserItem> CREATOR = new Parcelable.Creator<AMDPendingFacebookUserItem>()
    {
        public AMDPendingFacebookUserItem createFromParcel(Parcel in)
        {
            return new AMDPendingFacebookUserItem(in);
        }
 
        public AMDPendingFacebookUserItem[] newArray(int size)
        {
            return new AMDPendingFacebookUserItem[size];
        }
    };

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
        dest.writeString(token);
	}
}
