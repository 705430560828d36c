/*
 * Keeps a list scroll position as two integers in Manager's key-value store under the shared keys,
 * so the position outlives the fragment. A value of -1 means nothing is stored, and clearPositions
 * writes -1/-1.
 */
package com.allavo.ui.live;

import com.allavo.mngrs.Manager;

public class AMDOnBackPressedListPositionSaver extends AMDListPositionImpl {
    @Override
    public void savePosition(int[] listPositions) {
        Manager.getInstance().applyInteger(FIRST_VISIBLE_POSITION, listPositions[0]);
        Manager.getInstance().applyInteger(Y_OF_VISIBLE_POSITION, listPositions[1]);
    }

    @Override
    public int[] getStoredPositions() {
        // Keys that were never written read back as -1, the same as after clearPositions.
        int listPosition = Manager.getInstance().getInt(FIRST_VISIBLE_POSITION, -1);
        int yOfPosition = Manager.getInstance().getInt(Y_OF_VISIBLE_POSITION, -1);

        return new int[]{listPosition, yOfPosition};
    }

    public static void clearPositions() {
        //noinspection MagicNumber
        new AMDOnBackPressedListPositionSaver().savePosition(new int[]{-1, -1});
    }
}
