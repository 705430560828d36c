/*
 * Loading dialog whose header is a random phrase from a caller-supplied array, changed every four
 * seconds while the fragment is resumed. onCreate picks the first phrase and stores it as the
 * header. onResume restarts a Handler loop that picks later phrases. The loop ends once the
 * fragment is no longer resumed or when stopRandomness clears the handler. The phrase array is
 * saved in the instance state so a rebuilt fragment restores it.
 */
package com.allavo.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;

import com.allavo.ui.AMDCreateEventFragment;

import java.util.Random;

public class AMDLoadingDialogRandomTextFragment extends
		AMDLoadingDialogFragment {

	public static AMDLoadingDialogRandomTextFragment getInstance() {
		return new AMDLoadingDialogRandomTextFragment();
	}

	private String TAG = "AMDLoadingDialogRandomTextFragment";
	private static final String PHRASES = "phrases";

	private Random random;
	private String[] arrayOfRandomPhrases;

	private Handler timerHandler = new Handler();

	Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {
			// The runnable reschedules itself only while resumed, so after a pause the loop ends
			// and onResume has to start it again.
			if (isResumed()) {
				int randNumber = random.nextInt(arrayOfRandomPhrases.length);
				setTVHeader(arrayOfRandomPhrases[randNumber]);
				timerHandler.postDelayed(this, 4000);
			}
		}
	};
	private long lastTimeHeaderChanged = -1;
	private AMDCreateEventFragment.OnCreateListener onCreateListener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog d = super.onCreateDialog(savedInstanceState);
		// onCreateListener is set before the first creation; a fragment the system builds again
		// has none.
		if (onCreateListener != null) {
			onCreateListener.onCreate(d);
		}
		return d;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		random = new Random();
		if (savedInstanceState != null) {
			arrayOfRandomPhrases = savedInstanceState.getStringArray(PHRASES);
		}
		// setArrayOfRandomPhrases must be called before the first onCreate with a non-empty array,
		// because nextInt(0) throws.
		int randNumber = random.nextInt(arrayOfRandomPhrases.length);
		setHeader(arrayOfRandomPhrases[randNumber]);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArray(PHRASES, arrayOfRandomPhrases);
	}

	@Override
	public void setTVHeader(String newHeader) {
		// restrict too quick header time changes
		long currentTime = System.currentTimeMillis();
		// Header writes are limited to one per 800 ms: a call 500 ms after the last change is
		// dropped, while the first call (marker -1) always passes.
		if (lastTimeHeaderChanged == -1
				|| (currentTime - lastTimeHeaderChanged) >= 800) {
			super.setTVHeader(newHeader);
			lastTimeHeaderChanged = System.currentTimeMillis();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Removing first leaves at most one pending loop; a delay of 0 shows a new phrase as soon
		// as the posted runnable runs.
		timerHandler.removeCallbacks(timerRunnable);
		timerHandler.postDelayed(timerRunnable, 0);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	public void setArrayOfRandomPhrases(String[] arrayOfRandomPhrases) {
		this.arrayOfRandomPhrases = arrayOfRandomPhrases;
	}

	public void stopRandomness() {
		// A null token removes every pending callback and message on this handler, which ends the
		// phrase loop.
		timerHandler.removeCallbacksAndMessages(null);
	}
	
	public void setOnCreateListener(AMDCreateEventFragment.OnCreateListener onCreateListener) {
		this.onCreateListener = onCreateListener;
	}
}
