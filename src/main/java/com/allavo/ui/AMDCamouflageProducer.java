/*
 * Covers a view group with a translucent overlay that holds a centred spinner, and later removes
 * that overlay from the same group.
 */
package com.allavo.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;

import com.allavo.R;
import com.allavo.interfaces.IICamouflageProducer;

public class AMDCamouflageProducer implements IICamouflageProducer {

	LinearLayout progressContainer;

	@Override
	public void showCamouflageProgressBar(ViewGroup vg, Context context) {
		progressContainer = new LinearLayout(context);
		// Setting even a null listener makes the container clickable, so taps stop at the overlay
		// instead of reaching views beneath it.
		progressContainer.setOnClickListener(null);
		LayoutParams progressLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		progressContainer.setGravity(Gravity.CENTER);
		// Alpha 0x88 is 136 of 255, leaving the light grey about half transparent.
		progressContainer.setBackgroundColor(Color.parseColor("#88f5f5f5"));
		progressContainer.setLayoutParams(progressLayoutParams);
		// Adding at index getChildCount appends the overlay last, so it draws above the earlier
		// children.
		vg.addView(progressContainer, vg.getChildCount());
		ProgressBar progressBar = new ProgressBar(context);
		int length = context.getResources().getDimensionPixelSize(R.dimen.amd_progress_bar_width);
		LayoutParams progressBarLayoutParams = new LayoutParams(
				length,
				length);
		progressBar.setLayoutParams(progressBarLayoutParams);
		progressContainer.addView(progressBar);
	}

	@Override
	public void removeCamouflageProgressBar(ViewGroup vg) {
		// Only the most recently created overlay is held, so this removes that one.
		vg.removeView(progressContainer);
	}

}
