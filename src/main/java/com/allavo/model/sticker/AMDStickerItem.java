/*
 * Sticker model built on the REST entity, adding a local resource id and lookups into the
 * inherited urls map. Items count as equal by id alone.
 */
package com.allavo.model.sticker;

import com.allavo.server.model.event.AMDStickerRestEntity;

public class AMDStickerItem extends AMDStickerRestEntity {

    private int resourceId;

    public boolean isClearOverlay() {
        return ("").equals(id);
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    public boolean equals(Object object) {
        boolean sameSame = false;

        if (object != null && object instanceof AMDStickerItem) {
            // A null id on this item throws NullPointerException here.
            sameSame = this.id.equals(((AMDStickerItem) object).id);
        }

        return sameSame;
    }

    @Override
    public String toString() {
        return String.format("[id=%s]", id);
    }

    /**
     * Returns null when urls lacks the key, and throws if urls itself is null.
     */
    public String getOriginalUrl() {
        return urls.get("original");
    }
    public String getThumbUrl() {
        return urls.get("thumbnail");
    }
}
