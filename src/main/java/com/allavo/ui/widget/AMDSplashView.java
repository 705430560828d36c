/*
 * Vertical splash layout, inflated from a resource, that shows an event picture, name and date
 * with a loader. The setters pass text to the inner text views and the animation methods pass
 * straight to the loader. init looks up all children, so every other method depends on it having
 * run.
 */
package com.allavo.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allavo.R;
import com.allavo.base.AndroidMethods;

public class AMDSplashView extends LinearLayout {

    private TextView eventName;
    private TextView eventDate;
    private AMDSquareImageView eventPicture;
    private AMDLoaderView loader;

    public AMDSplashView(Context context) {
        super(context);
        init(null, 0);
    }

    public AMDSplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public AMDSquareImageView getEventPicture() {
        return eventPicture;
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Inflate the view from the layout resource.
        setOrientation(LinearLayout.VERTICAL);
        // Inflating with this as root attaches the children here, which is why the findViewById
        // calls below can find them.
        inflate(getContext(), R.layout.amd_event_splash_view, this);

        // The picture's top margin is set to the status bar height so the image starts below it;
        // the cast requires the picture's parent to be a LinearLayout.
        eventPicture = (AMDSquareImageView) findViewById(R.id.amd_event_photo);
        ((LinearLayout.LayoutParams) eventPicture.getLayoutParams()).topMargin = AndroidMethods.getStatusBarHeight(getContext());
        eventName = (AMDTextView) findViewById(R.id.amd_splashEventName);
        eventDate = (AMDTextView) findViewById(R.id.amd_splashEventDate);
        loader = (AMDLoaderView) findViewById(R.id.amd_image_loader);

        setBackgroundColor(getResources().getColor(android.R.color.white));
    }

    public void setEventDate(String eventDate) {
        this.eventDate.setText(eventDate);
    }

    public void setEventName(String eventName) {
        this.eventName.setText(eventName);
    }



    public void startAnimation() {
        loader.startAnimation();

    }

    public void stopAnimation() {
        loader.stopAnimation();
    }
}
