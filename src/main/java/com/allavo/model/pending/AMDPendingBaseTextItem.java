package com.allavo.model.pending;

import android.os.Parcel;

import com.allavo.AMDApplication;

/**
 * A pending item that is a text (status or announcement). Its text is parcelled after the
 * superclass fields.
 */
public class AMDPendingBaseTextItem extends AMDNotificationPendingItem {

    String text;

    public AMDPendingBaseTextItem() {
    }

    /**
     * Each new item takes the next notification id.
     */
    public AMDPendingBaseTextItem(String text, String eventId) {
        super(eventId, String.valueOf(AMDApplication.getNotificationBuilder().getNextId()), System.currentTimeMillis());
        this.text = text;
    }

    public AMDPendingBaseTextItem(Parcel in) {
        super(in);
        text = in.readString();
    }

    public String getText() {
        return text;
    }

    /**
     * The text itself: the upload's failure notification shows it.
     */
    @Override
    public String toString() {
        return text;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(text);
    }
}
