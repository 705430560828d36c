package com.allavo.ui.live;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Saves and reads list scroll state as a two-element array: [first visible position, top offset in
 * pixels]. Subclasses choose where it is stored. -1 in either slot means nothing was saved.
 */
public abstract class AMDListPositionImpl implements IIAMDListPositionSaver {
    public static final String FIRST_VISIBLE_POSITION = "first_visible_position";
    public static final String Y_OF_VISIBLE_POSITION = "y_of_visible_position";

    /**
     * Saves the position and offset of the top item in the provided ListView.
     *
     * @param listView listView that contains the wanted items.
     */
    public void getAndSavePosition(ListView listView) {
        int[] listPositions = getPositions(listView);
        // A null list gives null positions, and nothing is saved.
        if (listPositions != null) {
            savePosition(listPositions);
        }
    }

    /**
     * Gets the position and offset of the top item in the provided ListView.
     *
     * @param listView listView that contains the wanted items.
     * @return the position and the offset of its top item, if {@code listView} is {@code null}, {@code null} is returned.
     */
    protected int[] getPositions(ListView listView) {
        if (listView == null) {
            return null;
        }
        int listPosition = listView.getFirstVisiblePosition();
        int yOfPosition = getListTopY(listView);

        return new int[]{listPosition, yOfPosition};
    }

    /**
     * Returns the offset of the first visible item.
     *
     * @param listview - ListView whose offset is wanted.
     * @return the offset of the first visible item in pixels from the top.
     */
    public static int getListTopY(AbsListView listview) {
        View firstChild = listview.getChildAt(0);
        // With no children, such as an empty list or one not yet laid out, the offset is 0. A
        // first row scrolled 40 px above the top gives -40.
        return (firstChild != null) ? firstChild.getTop() : 0;
    }
}
