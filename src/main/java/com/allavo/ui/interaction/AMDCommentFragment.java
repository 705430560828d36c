/*
 * Shows the comments on one item as a list ordered oldest first, with a text box and button for
 * posting a new comment. The factory stores its inputs in the argument bundle; onCreateView builds
 * the views and footers, then onViewCreated attaches an empty adapter and starts the loader. Each
 * loader result is kept in mCursor and swapped into the adapter. Its row count goes into the tab
 * header and a stored integer, and the footer spinner is hidden. Posting shows that spinner
 * through a callback, and a failed create-item broadcast hides it again and shows an error dialog.
 */
package com.allavo.ui.interaction;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allavo.R;
import com.allavo.analytics.MixPanelHelper;
import com.allavo.mngrs.Manager;
import com.allavo.provider.AMDContract;
import com.allavo.service.enums.AMDEntityTypeEnum;
import com.allavo.ui.dialog.login.action.AMDActions;
import com.allavo.ui.event.AMDInteractionActivity;
import com.allavo.ui.live.AMDBaseExtendedFragment;
import com.allavo.ui.widget.AMDLoaderView;
import com.allavo.ui.widget.AMDSquareImageWithBackgroundThemeView;
import com.allavo.util.AMDLogger;
import com.allavo.util.AMDTextUtils;
import com.allavo.util.DateHelper;
import com.allavo.util.UserImageLoadingUtils;

/**
 * Displays comments for a event.
 */
public class AMDCommentFragment extends AMDBaseExtendedFragment {

    private static final String TAG = AMDLogger.makeLogTag(AMDCommentFragment.class);

    /**
     * Loader id and the column list read from the comments-of-item URI. Each index constant is the
     * position of its column in PROJECTION, so reordering the array means renumbering the
     * constants; for example "text" sits at 4, which bindView reads as COMMENT_TEXT.
     */
    private interface CommentsQuery {
        /**
         * Loader id matched in onCreateLoader and onLoadFinished. It has the same value as
         * COMMENT_CREATED_AT, but one is a loader id and the other a column index, so they never
         * meet.
         */
        int _NEW_COMMENTS_TOKEN = 7;
        String[] PROJECTION = {
                "_id",
                "id",
                "subject",
                "user",
                "text",
                "name",
                "is_placeholder",
                "created_at",
        };

        int ID = 0;
        int COMMENT_ID = 1;
        int COMMENT_SUBJECT = 2;
        int COMMENT_USER = 3;
        int COMMENT_TEXT = 4;
        int COMMENTER_NAME_NAME = 5;
        int COMMENTER_USES_PLACE_HOLDER = 6;
        int COMMENT_CREATED_AT = 7;
    }

    protected EditText mCaptionEditText;
    protected Button mCommentButton;
    /**
     * Latest cursor delivered by the loader; onLoadFinished closes the previous one when replacing
     * it, and bindView reads the commenter's name and user id from it.
     */
    private Cursor mCursor;

    /**
     * Tab key sent along with the new header text to the host activity's changeTabHeader.
     */
    private String attrName;

    /**
     * Footer holding the loading spinner; startAnimation shows it while a comment is being sent
     * and stopAnimation hides it again.
     */
    View footerView;
    AMDLoaderView loader;

    /**
     * Puts all four inputs into the argument bundle, which is kept across fragment recreation and
     * read back through getArguments().
     */
    public static AMDCommentFragment newInstance(final String attrName, boolean isWritingComment, boolean isRefresh,
                                                 String itemId) {

        final AMDCommentFragment frag = new AMDCommentFragment();
        final Bundle args = new Bundle();
        args.putString(AMDInteractionConstants.ATTR_NAME, attrName);
        args.putBoolean(AMDInteractionConstants.IS_COMMENT, isWritingComment);
        args.putBoolean(AMDInteractionConstants.IS_REFRESH, isRefresh);
        args.putString(AMDInteractionConstants.ITEM_ID, itemId);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter starts with no cursor; rows appear once onLoadFinished swaps in the loader's
        // result.
        CursorAdapter adapter = new CommentsCursorAdapter(this.getActionBarActivity(), null, 0);
        this.setAdapter(adapter);

        // initLoader reuses a live loader with this id, so a recreated view is handed the last
        // result again instead of running a new query.
        getLoaderManager().initLoader(CommentsQuery._NEW_COMMENTS_TOKEN, null,
                this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View rootView = inflater.inflate(R.layout.amd_fragment_comments_feed, container, false);

        mCaptionEditText = (EditText) rootView.findViewById(R.id.amd_commentCaption);
        AMDTextUtils.setHashtagsCompatibility(mCaptionEditText, false);

        mCommentButton = (Button) rootView.findViewById(R.id.amd_commentsPostButton);

        ListView listView = (ListView) rootView.findViewById(R.id.amd_commentsList);
        // The spinner footer is added before the plain list footer, so it sits directly under the
        // last comment; both are added as non-selectable.
        View footer = inflater.inflate(R.layout.amd_comments_loader_item, null, false);
        footer.setClickable(false);
        footerView = footer;
        loader = (AMDLoaderView) footer.findViewById(R.id.amd_image_loader);
        listView.addFooterView(footerView, null, false);

        View footer2 = inflater.inflate(R.layout.amd_list_footer, null, false);
        footer2.setClickable(false);
        listView.addFooterView(footer2, null, false);

        this.setListView(listView);

        mCaptionEditText = (EditText) rootView.findViewById(R.id.amd_commentCaption);
        // Reads the tab key back from the arguments; setNumberOfComments needs it as soon as the
        // first load result arrives.
        String attr = getArguments().getString(AMDInteractionConstants.ATTR_NAME);
        setAttrName(attr);
        final boolean isWriteComment = getArguments().getBoolean(AMDInteractionConstants.IS_COMMENT);

        mCommentButton.setOnClickListener(this);
        // When opened to write a comment, the keyboard is brought up through showKeyboard's
        // delayed simulated tap.
        if (isWriteComment) {
            showKeyboard();
        }

        return rootView;
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();

        switch (id) {
            case R.id.amd_commentsPostButton:

                // The upload is reported on each tap of the post button, before the text is
                // checked, so an empty submission is also counted.
                MixPanelHelper.getInstance().reportCommentUploaded();

                // Trimmed, so text made only of spaces counts as empty and nothing is sent.
                final String text = mCaptionEditText.getText().toString().trim();
                if (!text.equals("")) {
                    // Jumps to the last comment before sending; updateComments scrolls to the end
                    // again when the next result arrives.
                    this.goToEnd();
                    String itemId = getArguments().getString(AMDInteractionConstants.ITEM_ID);
                    // Sends the item with the fixed type "photos" and the event id from the base
                    // class. The runnable is handed to trySendComment, which decides when it runs;
                    // it then shows the footer spinner and empties the text box.
                    AMDActions.trySendComment(itemId, "photos", getActionBarActivity(),
                            new Runnable() {
                                @Override
                                public void run() {
                                    startAnimation();
                                    // clear the text
                                    mCaptionEditText.getText().clear();
                                }
                            }, text, getEventId());
                }

                break;
            default:
                break;
        }
    }

    /***
     * Shows footer's loading animation
     */
    private void startAnimation() {
        // Made visible before the animation starts; stopAnimation undoes both steps.
        footerView.setVisibility(View.VISIBLE);
        loader.startAnimation();
    }

    /***
     * Scrolls to end of comments list
     */
    private void goToEnd() {
        // Selects the last adapter row; with 5 comments the count is 5 and position 4 is selected.
        int commentCount = this.getAdapter().getCount();
        this.getListView().setSelection(commentCount - 1);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {

        // Stays null for any id other than the comments token.
        CursorLoader loader = null;
        switch (id) {
            case CommentsQuery._NEW_COMMENTS_TOKEN:
                String itemId = getArguments().getString(AMDInteractionConstants.ITEM_ID);
                Uri commentsOfItemUri = AMDContract.CommentsOfItem.buildCommentsOfItemUri(itemId);

                AMDLogger.LogDebug(Log.DEBUG, TAG, "Creating event feed loader for " + commentsOfItemUri);

                // No selection arguments are needed since the item id is already in the URI. Rows
                // come back oldest first by comments.created_at, so the newest comment is the last
                // row and goToEnd shows it.
                loader = new CursorLoader(getActivity(), commentsOfItemUri,
                        CommentsQuery.PROJECTION, null, null,
                        "comments.created_at ASC");
                break;

        }
        return loader;
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> cursorLoader, final Cursor cursor) {
        final int token = cursorLoader.getId();

        // With no activity attached the result is only logged, because the header update needs the
        // host activity.
        if (getActivity() == null) {
            AMDLogger.LogDebug(Log.DEBUG, TAG, "Query complete, Not Actionable: " + token);
        } else {
            AMDLogger.LogDebug(Log.DEBUG, TAG, "Loader finished: comments");
            switch (token) {
                case CommentsQuery._NEW_COMMENTS_TOKEN:
                    // The old cursor is closed only when the loader hands over a different one;
                    // closing the same instance would close the data about to be displayed.
                    if (mCursor != null && mCursor != cursor) {
                        mCursor.close();
                    }
                    // save cursor for later
                    mCursor = cursor;
                    updateComments();
                    break;
                default:
                    // Results for unknown loader ids are closed at once, since no field keeps
                    // them.
                    cursor.close();
                    break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

    /***
     * Shows software keyboard
     */
    private void showKeyboard() {
        // show keyboard
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Simulate user click on EditText
                mCaptionEditText.dispatchTouchEvent(MotionEvent.obtain(
                        SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_DOWN, 0, 0, 0));
                mCaptionEditText.dispatchTouchEvent(MotionEvent.obtain(
                        SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_UP, 0, 0, 0));
            }
        }, 200);
    }

    public void hideKeyboard() {
        Manager.hideKeyboard(mCaptionEditText);
    }

    public void setAttrName(String attrName) {
        this.attrName = attrName;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Only the network create-item broadcast is handled and other actions are ignored;
        // getAction() is dereferenced, so the intent needs an action.
        if (intent.getAction().equals("com.allavo.action.NETWORK_CREATE_ITEM_ACTION")) {
            handleNetworkCreateItemAction(intent, context);
        }
    }

    /***
     * Handles network action for creating items
     */
    private void handleNetworkCreateItemAction(final Intent intent, final Context context) {
        // A missing extra reads as false and so is handled as a failure; a success does nothing
        // here.
        boolean isActionSuccessful = intent.getBooleanExtra(
                "is_action_result_success", false);
        if (!isActionSuccessful) {

            handleNetworkActionError(intent, context);
        }
    }

    /***
     * Handles network errors
     */
    private void handleNetworkActionError(final Intent intent, final Context context) {
        // The spinner shown by the post callback is stopped before the error dialog for the
        // comment type appears.
        this.stopAnimation();
        this.showErrorDialog(intent, context, AMDEntityTypeEnum.COMMENT);
    }

    /**
     * Child views of one row, looked up once in newView and kept in the row's tag so bindView does
     * not search the layout on each bind.
     */
    public class ViewHolder {
        public TextView tvUserName;
        public AMDSquareImageWithBackgroundThemeView ivUser;
        public TextView captionTV;
        public TextView timeTV;
    }

    /***
     * Shows the number of comments in the tab header
     */
    private void setNumberOfComments(int numberOfComments) {
        // The cast assumes the host is AMDInteractionActivity, and any other host throws
        // ClassCastException. For example, a count of 3 is put into the amd_interaction_comments
        // format string and sent with attrName.
        AMDInteractionActivity act = (AMDInteractionActivity) getActivity();
        String newHeader = String.format(getString(R.string.amd_interaction_comments), numberOfComments);

        act.changeTabHeader(newHeader, attrName);
    }

    /***
     * Stops footer's loading animation
     */
    private void stopAnimation() {
        footerView.setVisibility(View.GONE);
        loader.stopAnimation();
    }

    /**
     * Runs after each load. It swaps the cursor in and stores the count under "item_comments_"
     * plus the item id, so item 42 with 3 rows stores 3 under "item_comments_42". It then updates
     * the header, scrolls to the end and hides the spinner; nothing happens while mCursor is null.
     */
    private void updateComments() {
        if (mCursor != null) {
            this.swapCursor(mCursor);

            String itemId = getArguments().getString(AMDInteractionConstants.ITEM_ID);
            int commentCount = mCursor.getCount();

            Manager.getInstance().putInteger("item_comments_" + itemId, commentCount);
            setNumberOfComments(commentCount);

            goToEnd();

            this.stopAnimation();
        }
    }

    /**
     * Adapter over the loader's cursor; CursorAdapter moves the cursor to each row before calling
     * bindView.
     */
    class CommentsCursorAdapter extends CursorAdapter {

        public CommentsCursorAdapter(final Context context, final Cursor c, final int flags) {
            super(context, c, flags);
        }

        @Override
        public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int layoutId = R.layout.amd_comments_item;
            final View view = inflater.inflate(layoutId, parent, false);
            assert view != null;
            ViewHolder holder = new ViewHolder();

            // All row views are looked up under the amd_feedPostUser container rather than the row
            // root.
            View currentRoot = view.findViewById(R.id.amd_feedPostUser);

            holder.ivUser = (AMDSquareImageWithBackgroundThemeView) currentRoot
                    .findViewById(R.id.amd_user_photo);
            holder.tvUserName = (TextView) currentRoot
                    .findViewById(R.id.amd_postUserName);

            holder.timeTV = (TextView) currentRoot.findViewById(R.id.amd_postTime);
            holder.captionTV = (TextView) currentRoot.findViewById(R.id.amd_postCaption);

            view.setTag(holder);

            return view;
        }

        @Override
        public void bindView(final View view, final Context context,
                             final Cursor cursor) {

            // A null cursor leaves the row unchanged, showing whatever an earlier bind put there.
            if (cursor == null) {
                AMDLogger.LogDebug(Log.WARN, TAG, "Can't bind collection view item cursor is null");
                return;
            }

            boolean usesPlaceHolder;
            ViewHolder holder = (ViewHolder) view.getTag();

            // is_placeholder equal to 1 marks a placeholder commenter; any other value counts as
            // false.
            usesPlaceHolder = cursor.getInt(CommentsQuery.COMMENTER_USES_PLACE_HOLDER) == 1;

            // Fills in the commenter's name and photo, sized to amd_feed_photo_size in pixels,
            // using the placeholder flag and the base class's photo options.
            UserImageLoadingUtils.loadUserDetails(
                    mCursor.getString(CommentsQuery.COMMENTER_NAME_NAME), holder.tvUserName,
                    mCursor.getString(CommentsQuery.COMMENT_USER), holder.ivUser,
                    getResources().getDimensionPixelSize(R.dimen.amd_feed_photo_size),
                    usesPlaceHolder, getCurrentUserPhotoOptions());

            holder.captionTV.setText(cursor.getString(CommentsQuery.COMMENT_TEXT));

            // created_at is read as a long and shown as time relative to now.
            long commentCreatedAt = cursor.getLong(CommentsQuery.COMMENT_CREATED_AT);
            holder.timeTV.setText(DateHelper.relativeTimeSince(commentCreatedAt));
        }

    }

}
