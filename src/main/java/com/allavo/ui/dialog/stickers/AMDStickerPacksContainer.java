/*
 * Holds one sticker pack's id, name and preview image URLs, and is Parcelable so lists of packs
 * can be passed in a Bundle, as the sticker dialog's arguments are.
 */
package com.allavo.ui.dialog.stickers;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * This class represents a sticker pack.
 */
public class AMDStickerPacksContainer implements Parcelable{
    String name;
    String id;
    ArrayList<String> urls;

    /**
     * Reads id, name and the URL list in the same order writeToParcel writes them; if either order
     * changes without the other, id and name get swapped.
     */
    public AMDStickerPacksContainer(Parcel in) {
        id = in.readString();
        name= in.readString();
        urls = new ArrayList<>();
        in.readStringList(urls);
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show
     * through getUrls.
     */
    public AMDStickerPacksContainer(String id, String name, ArrayList<String> urls) {
        this.id=id;
        this.name = name;
        this.urls = urls;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public ArrayList<String> getUrls() {
        return urls;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeStringList(urls);
    }

    /**
     * Used by Parcel and Bundle to rebuild packs, including the list stored by
     * putParcelableArrayList.
     */
    public static final Creator<AMDStickerPacksContainer> CREATOR = new Creator<AMDStickerPacksContainer>() {
        @Override
        public AMDStickerPacksContainer createFromParcel(Parcel in) {
            return new AMDStickerPacksContainer(in);
        }

        @Override
        public AMDStickerPacksContainer[] newArray(int size) {
            return new AMDStickerPacksContainer[size];
        }
    };
}
