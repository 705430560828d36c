/*
 * Stores and reads a list scroll position in the state Bundle given at construction, using the
 * same two keys as the back-press saver. The Bundle must be non-null, since each method reads it
 * directly.
 */
package com.allavo.ui.live;

import android.os.Bundle;

public class AMDOnSavedInstanceListPositionSaver extends AMDListPositionImpl {
    private final Bundle mBundle;

    public AMDOnSavedInstanceListPositionSaver(Bundle savedInstanceState) {
        mBundle = savedInstanceState;
    }

    @Override
    public void savePosition(int[] listPositions) {
        mBundle.putInt(FIRST_VISIBLE_POSITION, listPositions[0]);
        mBundle.putInt(Y_OF_VISIBLE_POSITION, listPositions[1]);
    }

    @Override
    public int[] getStoredPositions() {
        // this is the default values if none other were found
        //noinspection MagicNumber
        int[] result = new int[]{-1,-1};

        // Each key is checked separately, so a bundle holding only the first key yields {position,
        // -1}.
        if (mBundle.containsKey(FIRST_VISIBLE_POSITION)) {
            result[0] = mBundle.getInt(FIRST_VISIBLE_POSITION);
        }

        if (mBundle.containsKey(Y_OF_VISIBLE_POSITION)) {
            result[1] = mBundle.getInt(Y_OF_VISIBLE_POSITION);
        }

        return result;
    }
}
