/*
 * Shows the users who liked one item, oldest like first, with a button that toggles the current
 * user's like. The factory stores its inputs as arguments, and onCreateView builds the list and
 * button and sets the button from Manager's stored liked state. onViewCreated then starts the
 * loader and attaches an empty adapter. Each loader result replaces mCursor and is scanned for a
 * row by the signed-in profile to set the button again. It is then swapped into the list, and its
 * count goes into the tab header and a stored integer. Unlike updates the button at once, while
 * like updates it through the callback given to trySendLike.
 */
package com.allavo.ui.interaction;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.allavo.R;
import com.allavo.mngrs.Manager;
import com.allavo.mngrs.SocialManager;
import com.allavo.provider.AMDContract;
import com.allavo.ui.dialog.login.action.AMDActions;
import com.allavo.ui.event.AMDInteractionActivity;
import com.allavo.ui.live.AMDBaseExtendedFragment;
import com.allavo.ui.widget.AMDButtonView;
import com.allavo.ui.widget.AMDSquareImageWithBackgroundThemeView;
import com.allavo.util.AMDLogger;
import com.allavo.util.AccountUtils;
import com.allavo.util.UserImageLoadingUtils;

/**
 * Displays likes for an item.
 */
public class AMDLikesFragment extends AMDBaseExtendedFragment {

    private static final String TAG = AMDLogger.makeLogTag(AMDLikesFragment.class);

    /**
     * Loader id and column list for the likes-of-item URI. Each index constant is its column's
     * position in PROJECTION, for example "user" at 3 is LIKE_USER and "name" at 6 is LIKER_NAME,
     * so the two must change together.
     */
    private interface LikesQuery {
        int _NEW_LIKES_TOKEN = 3;
        String[] PROJECTION = {
                "_id",
                "id",
                "subject",
                "user",
                "is_placeholder",
                "created_at",
                "name"
        };

        int ID = 0;
        int LIKE_ID = 1;
        int LIKE_SUBJECT = 2;
        int LIKE_USER = 3;
        int LIKE_IS_PLACE_HOLDER = 4;
        int LIKE_CREATED_AT = 5;
        int LIKER_NAME = 6;
    }

    public LikesCursorAdapter adapter;
    /**
     * Latest loader cursor; updateLikes scans and swaps it, and onLoadFinished closes it when a
     * different one arrives.
     */
    private Cursor mCursor;
    private boolean isRefresh;

    protected AMDButtonView mLikeButton;
    private String attrName;

    /**
     * Puts the three inputs into the argument bundle, which onCreateView and onCreateLoader read
     * back.
     */
    public static AMDLikesFragment newInstance(final String attrName, final boolean isRefresh, final String itemId) {
        final AMDLikesFragment frag = new AMDLikesFragment();
        final Bundle args = new Bundle();
        args.putString(AMDInteractionConstants.ATTR_NAME, attrName);
        args.putBoolean(AMDInteractionConstants.IS_REFRESH, isRefresh);
        args.putString(AMDInteractionConstants.ITEM_ID, itemId);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getLoaderManager().initLoader(LikesQuery._NEW_LIKES_TOKEN, null, this);

        // The adapter starts empty; updateLikes swaps the loaded cursor in.
        CursorAdapter adapter = new LikesCursorAdapter(this.getActionBarActivity(), null, 0);
        this.setAdapter(adapter);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View v = inflater.inflate(R.layout.amd_fragment_likes_feed, container, false);

        attrName = getArguments().getString(AMDInteractionConstants.ATTR_NAME);
        isRefresh = getArguments().getBoolean(AMDInteractionConstants.IS_REFRESH, false);

        mLikeButton = (AMDButtonView) v.findViewById(R.id.btn_like);

        ListView listView = (ListView) v.findViewById(R.id.likesList);
        // A non-selectable footer ends the list.
        View footer = inflater.inflate(R.layout.amd_list_footer, null, false);
        footer.setClickable(false);
        listView.addFooterView(footer, null, false);

        this.setListView(listView);

        final String itemId = getArguments().getString(AMDInteractionConstants.ITEM_ID);

        /** like/unlike button*/
        mLikeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Manager's stored liked state picks the action. An unlike is sent and the button
                // cleared at once, while a like is sent with a runnable that selects the button
                // when trySendLike runs it. Both send the fixed type "photos" and the event id.
                if (Manager.getInstance().isItemLiked(itemId)) {
                    AMDActions.sendUnlike(itemId,
                            "photos", getActionBarActivity(), getEventId());

                    userUnlikedItem();
                } else {
                    AMDActions.trySendLike(itemId,
                            "photos", getActionBarActivity(),
                            new Runnable() {
                                @Override
                                public void run() {
                                    userLikedItem();
                                }

                            }, getEventId());
                }
            }
        });

        /** determine whether the user liked the item or not*/
        boolean isItemLiked = Manager.getInstance().isItemLiked(itemId);
        // Sets the button from the stored state before any load result; updateLikes later
        // overwrites it from the cursor.
        if (isItemLiked) {
            // the user already liked the item
            userLikedItem();
        }

        return v;
    }

    /***
     * Unselects like image view button
     */
    private void userUnlikedItem() {
        SocialManager.unselectLike(mLikeButton);
    }

    /***
     * Selects like image view button
     */
    private void userLikedItem() {
        SocialManager.selectLike(mLikeButton);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
    }

    /**
     * Row views found once in newView and kept in the row's tag for bindView.
     */
    public class ViewHolder {
        public AMDSquareImageWithBackgroundThemeView ivUser;
        public TextView tvUserName;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Null for any id other than the likes token.
        CursorLoader loader = null;

        switch (id) {
            case LikesQuery._NEW_LIKES_TOKEN:
                String itemId = getArguments().getString(AMDInteractionConstants.ITEM_ID);
                Uri likesOfItemUri = AMDContract.LikesOfItem.buildLikesOfItemUri(itemId);

                AMDLogger.LogDebug(Log.DEBUG, TAG, "Creating event feed loader for " + likesOfItemUri);

                // Selection is empty because the item id is in the URI; rows are ordered oldest
                // like first by likes.created_at.
                loader = new CursorLoader(getActivity(), likesOfItemUri,
                        LikesQuery.PROJECTION, null, null,
                        "likes.created_at ASC");
                break;

        }

        return loader;
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> cursorLoader, final Cursor cursor) {
        final int token = cursorLoader.getId();

        // Without an attached activity the result is only logged and not stored.
        if (getActivity() == null) {
            AMDLogger.LogDebug(Log.DEBUG, TAG, "Query complete, Not Actionable: " + token);
        } else {
            AMDLogger.LogDebug(Log.DEBUG, TAG, "Loader finished: comments");
            switch (token) {
                case LikesQuery._NEW_LIKES_TOKEN:
                    // Closes the replaced cursor only if the loader delivered a different
                    // instance; closing the same one would close the data about to be shown.
                    if (mCursor != null && mCursor != cursor) {
                        mCursor.close();
                    }
                    // save cursor for later
                    mCursor = cursor;
                    updateLikes();
                    break;
                default:
                    // Cursors for unknown loader ids are closed at once.
                    cursor.close();
                    break;
            }
        }
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> cursorLoader) {
    }

    /**
     * Adapter over the likes cursor; CursorAdapter positions the cursor on each row before calling
     * bindView.
     */
    class LikesCursorAdapter extends CursorAdapter {

        public LikesCursorAdapter(Context context, Cursor c)
        {
            super(context, c);
        }

        public LikesCursorAdapter(Context context, Cursor c, int flags)
        {
            super(context, c, flags);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent)
        {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int layoutId = R.layout.amd_likes_item;
            final View view = inflater.inflate(layoutId, parent, false);
            assert view != null;
            ViewHolder holder = new ViewHolder();

            // Both row views are found inside amd_likerDetails, not the row root.
            View currentRoot = view.findViewById(R.id.amd_likerDetails);

            holder.ivUser = (AMDSquareImageWithBackgroundThemeView) currentRoot
                    .findViewById(R.id.amd_user_photo);
            holder.tvUserName = (TextView) currentRoot
                    .findViewById(R.id.amd_postUserName);

            view.setTag(holder);

            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor)
        {
            if (cursor == null) {
                AMDLogger.LogDebug(Log.WARN, TAG, "Can't bind collection view item cursor is null");
                return;
            }

            boolean usesPlaceHolder;
            ViewHolder holder = (ViewHolder) view.getTag();

            // is_placeholder equal to 1 marks a placeholder user, and any other value counts as
            // false.
            usesPlaceHolder = cursor.getInt(LikesQuery.LIKE_IS_PLACE_HOLDER) == 1;

            // Loads the liker's name and photo from this row, sized to amd_feed_photo_size pixels.
            UserImageLoadingUtils.loadUserDetails(cursor.getString(LikesQuery.LIKER_NAME), holder.tvUserName,
                    cursor.getString(LikesQuery.LIKE_USER), holder.ivUser,
                    getResources().getDimensionPixelSize(R.dimen.amd_feed_photo_size),
                    usesPlaceHolder, getCurrentUserPhotoOptions());

        }

    }

    /***
     * Shows the number of likes in the tab header
     */
    public void setNumberOfLikes(int numberOfLikes) {
        // The cast requires an AMDInteractionActivity host, otherwise it throws
        // ClassCastException. The count fills the amd_interaction_likes format string, which is
        // sent with attrName as the tab key.
        AMDInteractionActivity act = (AMDInteractionActivity) getActivity();
        String newHeader = String.format(getString(R.string.amd_interaction_likes), numberOfLikes);

        act.changeTabHeader(newHeader, attrName);
    }

    /**
     * The cursor, not Manager, decides the final button state, by looking for a like whose user
     * equals the signed-in profile id. For example, with 3 rows where row 2 is the profile's, the
     * loop stops at row 2 and the button is selected. The count of 3 is still stored under
     * "item_likes_" plus the item id, because getCount ignores the position. With mCursor null the
     * button is cleared.
     */
    private void updateLikes() {
        String uid = AccountUtils.getAMDProfileId();
        boolean isLikedByUser = false;
        if (mCursor != null) {
            // Rewinds to before the first row so moveToNext starts at row 0, even if an earlier
            // scan or bind left the cursor elsewhere.
            mCursor.moveToPosition(-1);
            while (mCursor.moveToNext()) {
                String likeUserId = mCursor.getString(LikesQuery.LIKE_USER);

                if (likeUserId.equals(uid)) {
                    isLikedByUser = true;
                    break;
                }
            }
            this.swapCursor(mCursor);

            String itemId = getArguments().getString(AMDInteractionConstants.ITEM_ID);
            int likesCount = mCursor.getCount();

            Manager.getInstance().putInteger("item_likes_" + itemId, likesCount);
            setNumberOfLikes(likesCount);
        }


        /** determine whether the user liked the item or not*/
        if (isLikedByUser) {
            // the user already liked the item
            userLikedItem();
        } else {
            // the user didn't like the item
            userUnlikedItem();
        }
    }
}
