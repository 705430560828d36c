/*
 * A mutable event object holding whether the single-photo view is shown.
 */
package com.allavo.events;

public class AMDSinglePhotoViewOpenedEvent {
    public boolean isShow()
    {
        return show;
    }

    public void setShow(boolean show)
    {
        this.show = show;
    }

    private boolean show;

    public AMDSinglePhotoViewOpenedEvent(boolean isShow){
        show = isShow;
    }
}
