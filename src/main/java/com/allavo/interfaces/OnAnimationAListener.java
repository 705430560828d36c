/*
 * Callback that receives the animated view when an animation starts and when it ends.
 */
package com.allavo.interfaces;

import android.view.View;

public interface OnAnimationAListener {

    void onAnimationStarted(View animationView);

    void onAnimationEnded(View animationView);
}
