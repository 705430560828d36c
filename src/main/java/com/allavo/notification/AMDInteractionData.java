/*
 * Parcelable holder pairing an item with four flags: comment, write comment, refresh and open.
 * writeToParcel writes the item and then the flags as one boolean array. The Parcel constructor
 * reads them back in that same order, using the subclass's getParcelableClass to pick the class
 * loader for the item.
 */
package com.allavo.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.allavo.interfaces.IIAMDItemWrapper;

public abstract class AMDInteractionData<T extends Parcelable & IIAMDItemWrapper> implements Parcelable {
    private T parcelable;
    private boolean isComment;
    private boolean isWriteComment;
    private boolean isRefresh;
    private boolean isOpen;

    protected AMDInteractionData(T parcelable, boolean isComment, boolean isWriteComment, boolean isRefresh,
                                 boolean isOpen) {
        this.parcelable = parcelable;
        this.isComment = isComment;
        this.isWriteComment = isWriteComment;
        this.isRefresh = isRefresh;
        this.isOpen = isOpen;
    }

    protected AMDInteractionData(Parcel in) {
        parcelable = in.readParcelable(getParcelableClass().getClassLoader());
        // Length 4 matches the array written in writeToParcel, since Android's readBooleanArray
        // throws when the lengths differ.
        boolean[] booleans = new boolean[4];
        in.readBooleanArray(booleans);
        isComment = booleans[0];
        isWriteComment = booleans[1];
        isRefresh = booleans[2];
        isOpen = booleans[3];
    }

    public boolean isOpen() {
        return isOpen;
    }

    public boolean isComment() {
        return isComment;
    }

    public boolean isWriteComment() {
        return isWriteComment;
    }

    public boolean isRefresh() {
        return isRefresh;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(parcelable, flags);
        // This order fixes the indices that the Parcel constructor reads back, so both places must
        // change together.
        boolean[] booleans = new boolean[] { isComment, isWriteComment, isRefresh, isOpen };
        out.writeBooleanArray(booleans);
    }

    public T getParcelable() {
        return parcelable;
    }

    /**
     * Subclasses return the item's class, whose loader is used to unparcel it.
     */
    abstract protected Class<T> getParcelableClass();
}
