/*
 * Abstract parcelable push message made of a typed payload plus type, timestamp and alert.
 * Subclasses supply the payload class, whose class loader is used to unparcel it. getContentValues
 * flattens the payload and the base fields into one ContentValues.
 */
package com.allavo.receivers.push;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

public abstract class AMDBasePush<T extends AMDBasePushTypeData> implements Parcelable {
    public long getTimestamp() {
        return timestamp;
    }

    T type_data;
    String type;
    long timestamp;
    String alert;

    /**
     * Reads fields in the same order writeToParcel writes them. Because getParcelableClass runs
     * here, before subclass fields are set, it must return a constant.
     */
    public AMDBasePush(Parcel in) {
        super();
        Class<T> cls = getParcelableClass();
        ClassLoader classLoader = cls.getClassLoader();
        type_data = in.readParcelable(classLoader);
        type = in.readString();
        timestamp = in.readLong();
        alert = in.readString();
    }

    public T getTypeData() {
        return type_data;
    }

    public String getAlert() {
        return alert;
    }

    public String getEventId() {
        return type_data.event_id;
    }

    public ContentValues getContentValues() {
        ContentValues retVal = new ContentValues();
        retVal.putAll(type_data.getContentValues());
        // The push's own type goes under the entity-type key; AMDPushReaction overwrites this key
        // with the subject's type.
        retVal.put("com.appmydaydata.ENTITY_TYPE", type);
        retVal.put("timestamp", timestamp);
        retVal.put("alert", alert);
        return retVal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
            // This order (payload, type, timestamp, alert) must stay in step with the Parcel
            // constructor.
            dest.writeParcelable(type_data, flags);
            dest.writeString(type);
            dest.writeLong(timestamp);
            dest.writeString(alert);

    }

    public String getType() {
        return type;
    }

    protected abstract Class<T> getParcelableClass();
}
