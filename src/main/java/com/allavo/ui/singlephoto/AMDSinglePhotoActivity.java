/*
 * Shows one photo full screen with its author, caption, like and comment counts, and like, comment
 * and menu buttons drawn over it. onCreate builds the overlay views and takes the item from the
 * intent or saved state; with a photo URL it fills the texts and starts the image load at once,
 * otherwise it sets isReloadPhoto and waits for the loader. The loader queries a single-photo URI
 * built from event id, item id and profile id, and onLoadFinished turns the first row into the
 * current item before refreshing the views. A ThrottledContentObserver is registered in onResume
 * and removed in onPause, and it reruns the loader when that URI changes. When the bitmap arrives,
 * the thumbnail frame passed in the intent drives an enter animation from that frame, and back
 * press plays the reverse. Pinch, tap and double tap zoom through PhotoViewAttacher, which also
 * fades the interaction overlay out and in.
 */
package com.allavo.ui.singlephoto;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allavo.R;
import com.allavo.base.AndroidMethods;
import com.allavo.enums.AnimationTypeEnum;
import com.allavo.interfaces.IIAMDItemWrapper;
import com.allavo.interfaces.IIOnInteractionDataReceived;
import com.allavo.mngrs.Manager;
import com.allavo.mngrs.SocialManager;
import com.allavo.mngrs.ThemeMngr;
import com.allavo.model.general.AMDGeneralItem;
import com.allavo.notification.AMDInteractionData;
import com.allavo.notification.AMDInteractionDataGeneral;
import com.allavo.provider.AMDContract;
import com.allavo.ui.AMDBaseLoaderActivity;
import com.allavo.ui.dialog.login.action.AMDActions;
import com.allavo.ui.event.AMDInteractionActivity;
import com.allavo.ui.widget.AMDButtonView;
import com.allavo.ui.widget.AMDSquareImageWithBackgroundThemeView;
import com.allavo.ui.widget.AMDSquarePhotoView;
import com.allavo.ui.widget.AMDTextView;
import com.allavo.util.AMDLogger;
import com.allavo.util.AccountUtils;
import com.allavo.util.UserImageLoadingUtils;
import com.allavo.util.throttled.Callbacks;
import com.allavo.util.throttled.ThrottledContentObserver;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.DefaultOnDoubleTapListener;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Implements IIOnInteractionDataReceived, so interaction broadcasts reach reactToInteractionData,
 * which drops those about the photo already on screen.
 */
public class AMDSinglePhotoActivity extends AMDBaseLoaderActivity implements IIOnInteractionDataReceived {

    private static final String TAG = AMDLogger.makeLogTag(AMDSinglePhotoActivity.class);

    public static final String GENERAL_ITEM_KEY = "com.appmydayspv_item";

    /**
     * Key under which onCreate looks for a Parcelable item in savedInstanceState when the intent
     * carries none.
     */
    public static final String SPV_ITEM = "spv_item";

    /**
     * The four STATE_ codes are local to setSocialLayoutItems, which picks one from the like and
     * comment counts and then lays out the two count texts by it.
     */
    private static final int STATE_NO_TEXT = 0;

    private static final int STATE_LIKES_ONLY = 1;

    private static final int STATE_COMMENTS_ONLY = 2;

    private static final int STATE_TWO_ITEMS = 3;

    /**
     * Added to the measured caption travel in OnCaptionClickedListener as raw pixels, so the open
     * caption rises this much further than its hidden part.
     */
    public static final int MARGIN_BOTTOM = 8;

    private static final int SPV_NEW_UPDATES = 2002;

    // Constant values for animaion
    private static final int ANIM_DURATION = 500;

    // Creator and caption elements
    private View userCaptionLayout;

    private AMDSquareImageWithBackgroundThemeView userIV;

    private AMDTextView userNameTV;

    private AMDTextView captionText;

    // Likes and social elements
    private TextView socialLikesTV;

    private TextView socialCommentsTV;

    private AMDButtonView likeButton;

    private AMDButtonView commentButton;

    private AMDButtonView threeDotsButton;

    // The image loading options
    private DisplayImageOptions userPhotoOptions;

    private DisplayImageOptions imagePhotoOptions;

    // udpated data
    private Cursor mCursor;

    /**
     * Registered on the single-photo URI in onResume and removed in onPause; when it fires, after
     * throttling, it calls onSinglePhotoViewContentChanged, which runs the loader path again.
     */
    private ThrottledContentObserver mPhotoObserver;

    /**
     * Held as a field because setSocialLayoutItems clears the comments text listener when there is
     * nothing to open and must put this same listener back once comments exist.
     */
    View.OnClickListener commentsClickedListener;

    private AMDGeneralItem currentItem;

    /**
     * True while the photo still has to be shown from loader data: set when the start item had no
     * photo URL or when the default frame was used. updateSinglePhotoView loads the photo once and
     * then clears it.
     */
    private boolean isReloadPhoto;

    private AMDSquarePhotoView mSquarePhotoView;

    /**
     * The four fields below are set in onBitmapLoaded from the thumbnail frame and the view's real
     * size and position. runEnterAnimation starts from them and runExitAnimation returns to them,
     * so exit relies on enter having measured first.
     */
    private float mWidthScale;

    private float mHeightScale;

    private int mLeftDelta;

    private int mTopDelta;

    /**
     * Black background of the top layout. Its alpha goes from 0 to 255 when the image load starts
     * and back to 0 on exit, which fades the screen behind the photo.
     */
    private ColorDrawable mBackground;

    /**
     * Multiplier on the animation duration; at 1 the enter, exit and background fades each last
     * 500 ms.
     */
    static float sAnimatorScale = 1;

    private RelativeLayout mTopLevelLayout;

    /**
     * Holds the interaction overlay only. animateSocialView reads index 0 to decide whether to
     * fade in or out, and changeVisibility and startAnimation apply the result to every entry.
     */
    private ArrayList<View> animatedViews;

    private PhotoViewAttacher mAttacher;

    /**
     * Lets onResume tell a return from pause from the first resume, so the forced reload only
     * happens after a pause.
     */
    private boolean mWasPaused;

    private int mOriginalOrientation;

    /**
     * Eases the enter animation so it slows down as the photo settles into its full-screen place.
     */
    private static final TimeInterpolator sDecelerator = new DecelerateInterpolator();

    private static final TimeInterpolator sAccelerator = new AccelerateInterpolator();

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * The order of steps matters: the background drawable and image options must exist before
     * setPhotoLayoutItems can start a load, and the listeners and attacher must be in place before
     * the texts and photo are filled.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.amd_activity_single_photo);

        RelativeLayout interactionElements = (RelativeLayout) findViewById(R.id.amd_spvInteractionElements);

        mTopLevelLayout = (RelativeLayout) findViewById(R.id.topLevelLayout);

        mSquarePhotoView = (AMDSquarePhotoView) findViewById(R.id.imageView);
        mBackground = new ColorDrawable(Color.BLACK);
        // setBackground exists from API 16; older devices go through the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mTopLevelLayout.setBackground(mBackground);
        } else {
            mTopLevelLayout.setBackgroundDrawable(mBackground);
        }

        // Author avatars fade in over 800 ms and show the placeholder both while loading and on
        // failure. The main photo options below keep the fade but have no placeholder.
        userPhotoOptions = Manager.getDisplayOptions().displayer(new FadeInBitmapDisplayer(800, true, false, false))
            .resetViewBeforeLoading(true)
            .showImageOnLoading(
                R.drawable.ic_amd_placeholder) // resource or drawable
            .showImageOnFail(
                R.drawable.ic_amd_placeholder) // resource or drawable
            .build();

        imagePhotoOptions =
            Manager.getDisplayOptions().displayer(new FadeInBitmapDisplayer(800, true, false, false))
                .resetViewBeforeLoading(true).build();

        final LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, so the layout params given later to addView decide its size:
        // full width, a height from dimens, and aligned to the parent bottom.
        View socialWrapper = inflater.inflate(R.layout.amd_social_wrapper, null);
        socialLikesTV = (TextView) socialWrapper.findViewById(R.id.amd_spvLikes);
        socialCommentsTV = (TextView) socialWrapper.findViewById(R.id.amd_spvComments);


        userCaptionLayout = inflater.inflate(R.layout.amd_caption_layout, null);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);

        interactionElements.addView(userCaptionLayout, params);

        RelativeLayout.LayoutParams socialWrapperParams =
            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelOffset(R.dimen.amd_spv_social_wrapper_height));
        socialWrapperParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // Gets the same bottom-aligned params as the social wrapper and, further down, a black
        // background.
        View evilView = new View(getApplicationContext());
        evilView.setLayoutParams(socialWrapperParams);

        interactionElements.addView(socialWrapper, socialWrapperParams);

        userIV = (AMDSquareImageWithBackgroundThemeView) userCaptionLayout.findViewById(R.id.amd_spvUserPhoto);
        userNameTV = (AMDTextView) userCaptionLayout.findViewById(R.id.amd_spvUserName);
        userCaptionLayout.setOnClickListener(new OnCaptionClickedListener());

        int userCaptionMargin = getResources().getDimensionPixelSize(R.dimen.amd_spv_caption_stub_height);

        // Pushes the caption down so that only a strip of caption_stub_height stays on screen at
        // the bottom. For example, with a screen height of 1920 and a stub of 200, translationY is
        // 1720. OnCaptionClickedListener slides it up from there.
        userCaptionLayout.setTranslationY(ThemeMngr.SCREEN_HEIGHT - userCaptionMargin);

        // set transparency
        userCaptionLayout.getBackground().setAlpha(179);

        // setting likes button and events
        likeButton = (AMDButtonView) socialWrapper.findViewById(R.id.amd_spvLikeBtn);
        // The like button toggles the like, and the like-count text opens the interaction screen
        // without comments.
        likeButton.setOnClickListener(new OnLikeClickedListener());
        socialLikesTV.setOnClickListener(new OnLikesTextClickedListener());

        // setting comments button and events
        commentButton = (AMDButtonView) socialWrapper.findViewById(R.id.amd_spvCommentBtn);
        // One listener instance serves both the comment button and the comments text, and
        // setSocialLayoutItems may detach and reattach it on the text.
        commentsClickedListener = new OnCommentClickedListener();
        commentButton.setOnClickListener(commentsClickedListener);
        socialCommentsTV.setOnClickListener(commentsClickedListener);

        // setting 3-dot button and events
        threeDotsButton = (AMDButtonView) socialWrapper.findViewById(R.id.amd_spvThreeDotsBtn);
        threeDotsButton.setOnClickListener(new OnThreeDotsClickedListener());

        animatedViews = new ArrayList<View>();
        animatedViews.add(interactionElements);

        // the caption
        captionText = (AMDTextView) userCaptionLayout.findViewById(R.id.amd_spvCaptionText);

        // The onScale override ignores a pinch inward at minimum scale. For example, at scale 1.0
        // with minimum 1.0 and factor 0.9, nothing happens. Any other pinch is applied, then the
        // overlay is hidden while zoomed above minimum and shown once back at minimum.
        mAttacher = new PhotoViewAttacher(mSquarePhotoView) {

            @Override
            public void onScale(final float scaleFactor, final float focusX, final float focusY) {
                if (!(scaleFactor <= 1 && getScale() <= getMinimumScale())) {
                    super.onScale(scaleFactor, focusX, focusY);
                    if (getScale() > getMinimumScale()) {
                        animateSocialView(false);
                    } else {
                        animateSocialView(true);
                    }
                }

            }
        };
        mAttacher.setOnPhotoTapListener(new PhotoTapListener());

        // Upper zoom limit; PhotoDoubleTapListener jumps straight to this value.
        mAttacher.setMaximumScale(2.5f);

        mAttacher.setOnDoubleTapListener(new PhotoDoubleTapListener(mAttacher));

        // mBackground is replaced with a new black drawable set through ThemeMngr. The alpha
        // animators later act on whatever mBackground holds, which is this instance.
        mBackground = new ColorDrawable(Color.BLACK);

        ThemeMngr.setBackgroundToView(mTopLevelLayout, mBackground);

        ThemeMngr.setBackgroundToView(evilView, new ColorDrawable(Color.BLACK));

        // restore the current item
        AMDGeneralItem item = getCurrentItem();
        // The saved-state item is used only when the intent gave none, because getCurrentItem
        // checks the intent first and caches what it finds.
        if (item == null && savedInstanceState != null) {
            item = savedInstanceState.getParcelable(SPV_ITEM);
        }

        // Texts and photo are filled at once only when the item exists and has a photo URL.
        // Otherwise updateSinglePhotoView loads the photo after the first query, driven by
        // isReloadPhoto.
        if (item != null && Manager.getPhotoUrl(item) != null) {
            setTextualItems();
            setPhotoLayoutItems(item, savedInstanceState);
        } else {
            isReloadPhoto = true;
        }

        // The callback does not reload directly; it goes through onSinglePhotoViewContentChanged.
        // The TAG is passed along with it.
        mPhotoObserver = new ThrottledContentObserver(new Callbacks() {
            @Override
            public void onThrottledObserverFired() {
                onSinglePhotoViewContentChanged();
            }
        }, TAG);

        // The loader is started from here only on a fresh launch. After a restore, onResume starts
        // it once the activity has been paused.
        if (savedInstanceState == null) {
            reloadSPVData();
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle bundle) {

        CursorLoader loader = null;
        String userID = null;
        IIAMDItemWrapper dataItem = null;
        Uri spv = null;
        switch (id) {
        case SinglePhotoQuery._NEW_SINGLE_ITEM_TOKEN:
            userID = AccountUtils.getAMDProfileId();
            dataItem = getItemWrapper();
            if (dataItem != null) {
                spv = AMDContract.SinglePhoto.buildSPVUri(dataItem.getEventId(), dataItem.getId(), userID);
                AMDLogger.LogDebug(Log.DEBUG, TAG, "Creating event feed loader for " + spv);

                // Queries with SinglePhotoQuery.PROJECTION and no selection or sort. The column
                // indexes in SinglePhotoQuery depend on the order of that array.
                loader = new CursorLoader(getApplicationContext(), spv, SinglePhotoQuery.PROJECTION, null, null, null);

            } else {
                Manager.logException("DEFAULT", "missing data");
                finish();
            }
            break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // Results are routed by loader id. Any id other than the single-item token has its cursor
        // closed right away.
        int id = loader.getId();

        AMDLogger.LogDebug(Log.DEBUG, TAG, "Loader finished: live_feed");

        switch (id) {
        case SinglePhotoQuery._NEW_SINGLE_ITEM_TOKEN:
            // The old cursor is closed only when a different cursor replaces it. Closing the same
            // object would leave mCursor pointing at a closed cursor.
            if (mCursor != null && mCursor != data) {
                mCursor.close();
            }
            mCursor = data;
            updateSinglePhotoView();
            break;
        default:
            AMDLogger.LogDebug(Log.DEBUG, TAG, "Query complete, Not Actionable: " + id);
            data.close();
            break;
        }
    }

    private void onSinglePhotoViewContentChanged() {
        reloadSPVData();
    }

    /**
     * A null cursor or one with no rows finishes the activity, so a photo deleted at the source
     * closes the screen. Otherwise the row becomes the current item before the texts are
     * refreshed.
     */
    private void updateSinglePhotoView() {
        if (mCursor == null) {
            finish();
            return;
        }
        AMDGeneralItem item = getItemFromCursor(mCursor);
        if (item == null) {
            finish();
        } else {
            // set text views
            setCurrentItem(item);
            // setCurrentItem has just run, so getCurrentItem returns this same item. The texts
            // refresh each time, and the photo loads only while isReloadPhoto is set.
            if (item.getId().equals(getCurrentItem().getId())) {
                setTextualItems();
                if (isReloadPhoto) {
                    isReloadPhoto = false;
                    setPhotoLayoutItems(item, null);
                }
            }
        }
    }

    /**
     * Reads only the first row and returns null for an empty cursor. Each int flag becomes true
     * only when it equals 1: liked_by_user of 1 gives true, and 0 gives false.
     */
    public AMDGeneralItem getItemFromCursor(Cursor data) {

        AMDGeneralItem item = null;

        if (data.moveToFirst()) {

            item =
                new AMDGeneralItem(data.getString(SinglePhotoQuery.LIVE_FEED_TYPE),
                    data.getString(SinglePhotoQuery.LIVE_FEED_ID),
                    data.getString(SinglePhotoQuery.LIVE_FEED_CREATOR),
                    data.getLong(SinglePhotoQuery.LIVE_FEED_CREATED_AT),
                    data.getString(SinglePhotoQuery.LIVE_FEED_EVENT_ID),
                    data.getString(SinglePhotoQuery.LIVE_FEED_ENTITY_TEXT),
                    data.getString(SinglePhotoQuery.LIVE_FEED_USER_NAME),
                    data.getInt(SinglePhotoQuery.LIVE_FEED_COMMENT_COUNT),
                    data.getInt(SinglePhotoQuery.LIVE_FEED_LIKE_COUNT),
                    data.getInt(SinglePhotoQuery.LIVE_FEED_LIKED_BY_USER) == 1,
                    data.getInt(SinglePhotoQuery.LIVE_FEED_PLACE_HOLDER) == 1,
                    data.getString(SinglePhotoQuery.LIVE_ORIGINAL_PHOTO_URL),
                    data.getString(SinglePhotoQuery.LIVE_FEED_PHOTO_URL),
                    data.getString(SinglePhotoQuery.LIVE_FEED_GALLERY_URL));
        }
        return item;
    }

    /**
     * All three steps read getCurrentItem, so a current item must be set before this is called.
     * The like button state is set first, then the caption, then the counts.
     */
    private void setTextualItems() {
        setLikesButtons();
        setCaptionLayoutItems();
        setSocialLayoutItems();
    }

    /**
     * The intent extra is expected to hold the thumbnail's left, top, width and height on screen,
     * and it is copied into a four-slot array. Without the extra, a square frame at the top left
     * with sides equal to the screen width is used, for example {0, 0, 1080, 1080}, and
     * isReloadPhoto is set.
     */
    private void setPhotoLayoutItems(AMDGeneralItem item, final Bundle bundle) {
        // get bundle values
        int[] importedPHotoFrameValues = getIntent()
            .getIntArrayExtra("com.allavo.data.SINGLE_PHOTO_VALUES");

        final int[] useableArray = new int[4];
        if (importedPHotoFrameValues != null && importedPHotoFrameValues.length > 0) {
            int i = 0;
            for (int currentCell : importedPHotoFrameValues) {
                useableArray[i++] = currentCell;
            }
        } else {
            // use a default square frame

            final int[] defaultRecFrame = { 0, 0, ThemeMngr.SCREEN_WIDTH, ThemeMngr.SCREEN_WIDTH };
            isReloadPhoto = true;

            int i = 0;
            for (int currentCell : defaultRecFrame) {
                useableArray[i++] = currentCell;
            }

        }

        String photoUrl = Manager.getPhotoUrl(item);

        // A null or empty URL starts no load, so no bitmap arrives and no enter animation runs.
        if (photoUrl != null && photoUrl.length() > 0) {
            ImageLoader.getInstance().loadImage(photoUrl, imagePhotoOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    // The black background fades from transparent to opaque while the image loads,
                    // over the same duration as the enter animation.
                    final long duration = (long) (ANIM_DURATION * sAnimatorScale);

                    ObjectAnimator bgAnim = ObjectAnimator.ofInt(mBackground, "alpha", 0, 255);
                    bgAnim.setDuration(duration);
                    bgAnim.start();
                }

                // Failure and cancel do nothing, so the background stays as the start callback
                // left it and no photo appears.
                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                    // The bundle is passed through so that a restored activity shows the bitmap
                    // without measuring or playing the enter animation.
                    onBitmapLoaded(bundle, bitmap, useableArray);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }

    }

    /**
     * The animated zoom from the thumbnail frame is used only when the intent sets this flag.
     * Otherwise enter and exit are plain fades.
     */
    private boolean isShowAnimation() {
        return getIntent().getBooleanExtra("com.allavo.showAnimation", false);
    }

    /**
     * Square mode is on while the photo animates and is turned off at the end of the enter
     * animation. On a fresh launch, measuring waits for the first pre-draw, when the view has its
     * laid-out size and screen position.
     */
    private void onBitmapLoaded(final Bundle bundle, Bitmap bitmap, final int[] useableArray) {

        final BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);

        mSquarePhotoView.setIsSquareEnabled(true);

        mSquarePhotoView.setImageDrawable(bitmapDrawable);


        if (bundle == null) {

            final ViewTreeObserver observer = mSquarePhotoView.getViewTreeObserver();

            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {

                    // The listener removes itself first, so the measurement and enter animation
                    // run once even though pre-draw fires on every frame.
                    mSquarePhotoView.getViewTreeObserver().removeOnPreDrawListener(this);

                    final int left = useableArray[0];

                    final int top = useableArray[1];

                    final int width = useableArray[2];

                    final int height = useableArray[3];

                    int[] screenLocation = new int[2];

                    mSquarePhotoView.getLocationOnScreen(screenLocation);

                    // The deltas and scales map the full view onto the thumbnail frame. For
                    // example, a frame at (40, 300) sized 360 by 360, with the view at (0, 200)
                    // sized 1080 by 1080, gives left 40, top 100 and both scales 0.333.
                    mLeftDelta = left - screenLocation[0];

                    mTopDelta = top - screenLocation[1];

                    mWidthScale = (float) width / mSquarePhotoView.getWidth();

                    mHeightScale = (float) height / mSquarePhotoView.getHeight();

                    runEnterAnimation();

                    // Returning true lets this frame draw; the view is already set to its starting
                    // transform by runEnterAnimation.
                    return true;
                }
            });

        }
    }

    @Override
    protected void onDestroy() {

        // The attacher is dropped after super.onDestroy, and the tap and double tap listeners
        // check it for null before using it.
        super.onDestroy();

        mAttacher = null;
    }

    @Override
    public void onPause() {

        // The observer stops while the activity is paused, and mWasPaused makes onResume query
        // once more for any changes missed in between.
        super.onPause();

        mWasPaused = true;

        getContentResolver().unregisterContentObserver(mPhotoObserver);

    }

    @Override
    protected void onResume() {

        super.onResume();

        // Listen for content changes.
        IIAMDItemWrapper dataItem = getItemWrapper();
        String userId = AccountUtils.getAMDProfileId();
        Uri liveFeedUri = AMDContract.SinglePhoto.buildSPVUri(
            dataItem.getEventId(), dataItem.getId(), userId);
        getContentResolver().registerContentObserver(liveFeedUri, true, mPhotoObserver);

        // Refresh data in case of any missed updates.
        if (mWasPaused) {
            mWasPaused = false;
            // The pending throttled callback is cancelled before the direct reload, so one resume
            // does not lead to two reloads.
            mPhotoObserver.cancelPendingCallback();
            reloadSPVData();
        }
    }

    /**
     * react to on back pressed
     */

    @Override
    protected void reactToOnBackPressed() {

        if (mAttacher.getScale() == mAttacher.getMinimumScale()) {

            if (isShowAnimation()) {
                runExitAnimation(new Runnable() {
                    public void run() {
                        finish();
                    }
                });
            } else {
                finish();
            }
        } else {
            animateSocialView(true);
            mAttacher.setScale(mAttacher.getMinimumScale(), ThemeMngr.SCREEN_WIDTH / 2,
                ThemeMngr.SCREEN_HEIGHT / 2, true);
        }
    }

    @Override
    public void onLogin() {
        // After login the loader is restarted rather than reused, because the URI built in
        // onCreateLoader includes the profile id read at that moment.
        getSupportLoaderManager().restartLoader(SinglePhotoQuery._NEW_SINGLE_ITEM_TOKEN, null, this);
    }

    /**
     * Data about the same item id in the same event is ignored, since that photo is already shown.
     * Anything else goes to the facade's default handling.
     */
    @Override
    public void reactToInteractionData(AMDInteractionData data) {

        AMDGeneralItem currentItem = getCurrentItem();

        IIAMDItemWrapper dataItem = (IIAMDItemWrapper) data.getParcelable();

        if (currentItem != null && currentItem.getId().equals(dataItem.getId()) && currentItem.getEventId().equals(dataItem.getEventId())) {
            return;
        } else {
            getActivityFacade().defaultReactToInteractionData(this, data);
        }
    }

    @Override
    protected boolean isShowShareOption() {
        return true;
    }

    /**
     * Returns RESULT_OK with single_photo_action set to delete for the caller, then finishes. The
     * report runnable below works the same way with the value report.
     */
    @Override
    protected Runnable getDeletionRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("single_photo_action", "delete");
                setResult(Activity.RESULT_OK, intent);
                AMDSinglePhotoActivity.this.finish();
            }
        };
    }

    @Override
    protected Runnable getReportRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("single_photo_action", "report");
                setResult(Activity.RESULT_OK, intent);
                AMDSinglePhotoActivity.this.finish();
            }
        };
    }

    /**
     * initLoader creates the loader on its first call. On later calls it reuses the existing
     * loader and, when that loader already has data, delivers it to onLoadFinished again.
     */
    private void reloadSPVData() {
        getSupportLoaderManager().initLoader(SinglePhotoQuery._NEW_SINGLE_ITEM_TOKEN, null, this);
    }

    /**
     * With the flag set, the view starts at the thumbnail's scale and offset with a top-left
     * pivot, then eases to scale 1 and no translation. Without it, only alpha goes to 1. Either
     * way square mode ends when the animation finishes.
     */
    public void runEnterAnimation() {

        final long duration = (long) (ANIM_DURATION * sAnimatorScale);

        if (isShowAnimation()) {

            mSquarePhotoView.setPivotX(0);
            mSquarePhotoView.setPivotY(0);
            mSquarePhotoView.setScaleX(mWidthScale);
            mSquarePhotoView.setScaleY(mHeightScale);
            mSquarePhotoView.setTranslationX(mLeftDelta);
            mSquarePhotoView.setTranslationY(mTopDelta);

            ViewPropertyAnimator viewPropertyAnimator =
                mSquarePhotoView.animate().setDuration(duration).scaleX(1).scaleY(1).translationX(0)
                    .translationY(0).setInterpolator(sDecelerator);

            // withEndAction exists from API 16, so older versions turn off square mode from an
            // animator listener instead.
            if (Build.VERSION.SDK_INT < 16) {
                viewPropertyAnimator.setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mSquarePhotoView.setIsSquareEnabled(false);
                    }
                });
            } else {
                viewPropertyAnimator.withEndAction(new Runnable() {
                    public void run() {
                        mSquarePhotoView.setIsSquareEnabled(false);
                    }
                });
            }

        } else {
            ViewPropertyAnimator viewPropertyAnimator =
                mSquarePhotoView.animate().setDuration(duration).alpha(1);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                viewPropertyAnimator.setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mSquarePhotoView.setIsSquareEnabled(false);
                    }
                });
            } else {
                viewPropertyAnimator.withEndAction(new Runnable() {
                    public void run() {
                        mSquarePhotoView.setIsSquareEnabled(false);
                    }
                });
            }
        }
    }

    /**
     * Runs the enter animation in reverse, back to the stored thumbnail scale and offset, or fades
     * alpha to 0 when the zoom is off. The start action turns square mode on and hides the
     * overlay, the background fades out alongside, and endAction runs when the photo animation
     * ends.
     */
    public void runExitAnimation(final Runnable endAction) {
        final long duration = (long) (ANIM_DURATION * sAnimatorScale);

        final ViewPropertyAnimator animator;

        if (isShowAnimation()) {
            animator =
                mSquarePhotoView.animate().setDuration(duration).scaleX(mWidthScale).scaleY(mHeightScale)
                    .translationX(mLeftDelta).translationY(mTopDelta);
        } else {
            animator = mSquarePhotoView.animate().setDuration(duration).alpha(0);
        }

        mSquarePhotoView.animate().setDuration(duration).alpha(1);

        animator.withStartAction(new Runnable() {
            public void run() {
                mSquarePhotoView.setIsSquareEnabled(true);
                animateSocialView(false);
            }
        }).withEndAction(endAction);

        ObjectAnimator bgAnim = ObjectAnimator.ofInt(mBackground, "alpha", 0);
        bgAnim.setDuration(duration);
        bgAnim.start();

        mSquarePhotoView.setIsSquareEnabled(true);
    }

    /**
     * Reads the item from the intent only while none is cached. After the first read, or after
     * setCurrentItem, the cached item wins.
     */
    public AMDGeneralItem getCurrentItem() {
        if (currentItem == null && getIntent() != null) {
            currentItem = getIntent().getParcelableExtra("com.allavo.data.SINGLE_PHOTO_DATA");
        }
        return currentItem;
    }

    public void setCurrentItem(AMDGeneralItem currentItem) {
        this.currentItem = currentItem;
    }

    /**
     * Notification payload under BROADCAST_DATA, the same key startInteractionActivity uses when
     * it sends data out. getItemWrapper falls back to it when there is no current item.
     */
    public AMDInteractionData getCurrentNotificationData() {
        AMDInteractionData retVal = null;
        if (getIntent() != null) {
            retVal = getIntent().getParcelableExtra("BROADCAST_DATA");
        }

        return retVal;
    }

    /**
     * Turns off the window transition after finishing, so the exit animation is not followed by
     * the system close animation.
     */
    @Override
    public void finish() {
        super.finish();
        // no window animation on close
        overridePendingTransition(0, 0);
    }

    /**
     * At minimum scale a tap toggles the overlay from its current visibility. When zoomed, a tap
     * resets to minimum scale around the tap point and shows the overlay.
     */
    private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

        @Override
        public void onPhotoTap(View view, float x, float y) {
            if (mAttacher != null) {
                float scale = mAttacher.getScale();

                if (scale == mAttacher.getMinimumScale()) {
                    boolean showView;
                    if (animatedViews.get(0).getVisibility() == View.VISIBLE) {
                        showView = false;
                    } else {
                        showView = true;
                    }
                    animateSocialView(showView);
                } else {
                    animateSocialView(true);
                    mAttacher.setScale(mAttacher.getMinimumScale(), x, y, true);
                }
            }
        }
    }

    /**
     * Below medium scale a double tap zooms straight to the maximum of 2.5 and hides the overlay.
     * At medium or above it returns to minimum and shows the overlay. An index exception from the
     * event is swallowed, and the tap still counts as handled.
     */
    private class PhotoDoubleTapListener extends DefaultOnDoubleTapListener {

        public PhotoDoubleTapListener(PhotoViewAttacher photoViewAttacher) {
            super(photoViewAttacher);
        }

        @Override
        public boolean onDoubleTap(MotionEvent ev) {
            if (mAttacher != null) {
                try {
                    float scale = mAttacher.getScale();
                    float x = ev.getX();
                    float y = ev.getY();

                    if (scale < mAttacher.getMediumScale()) {
                        animateSocialView(false);
                        mAttacher.setScale(mAttacher.getMaximumScale(), x, y, true);
                    } else {
                        animateSocialView(true);
                        mAttacher.setScale(mAttacher.getMinimumScale(), x, y, true);
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    // ignored
                }
            }
            return true;
        }
    }

    /**
     * A new fade starts only when no animation is attached or the last one has ended, so calls
     * during a fade are dropped. Fade-in starts only from INVISIBLE and fade-out only from
     * VISIBLE. The alpha animation does not change visibility itself; its end callback flips
     * VISIBLE and INVISIBLE.
     */
    private void animateSocialView(boolean isShowView) {
        final View animatedView = animatedViews.get(0);
        AlphaAnimation am = null;
        if (animatedView.getAnimation() == null || animatedView.getAnimation().hasEnded()) {
            if (isShowView && animatedView.getVisibility() == View.INVISIBLE) {
                am = new AlphaAnimation(0.0f, 1.0f);
                am.setInterpolator(new DecelerateInterpolator());
                am.setDuration(ANIM_DURATION);
            } else if (!isShowView && animatedView.getVisibility() == View.VISIBLE) {
                am = new AlphaAnimation(1.0f, 0.0f);
                am.setInterpolator(new DecelerateInterpolator());
                am.setDuration(ANIM_DURATION);
            }

            if (am != null) {
                am.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (animatedView.getVisibility() == View.VISIBLE) {
                            changeVisibility(animatedViews, View.INVISIBLE);
                        } else {
                            changeVisibility(animatedViews, View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                startAnimation(animatedViews, am);
            }
        }

    }

    private void changeVisibility(List<View> views, int newVisibility) {
        for (View v : views) {
            v.setVisibility(newVisibility);
        }
    }

    /**
     * The same AlphaAnimation is attached to every view after any earlier one is cleared, so they
     * fade together, and it is started once.
     */
    private void startAnimation(List<View> animatedViews, AlphaAnimation am) {
        for (View v : animatedViews) {
            v.clearAnimation();
            v.setAnimation(am);
        }
        am.start();
    }

    /**
     * A count of 1 uses the singular string, and any other count is formatted into the plural
     * string. Either way the comments text is made visible.
     */
    private void setNumberOfComments(int numOfComments, Context ctx) {
        if (numOfComments == 1) {
            socialCommentsTV.setText(ctx.getString(R.string.amd_one_comment_cap));
        } else {
            socialCommentsTV.setText(ctx.getString(R.string.amd_num_of_comments_cap, numOfComments));
        }
        socialCommentsTV.setVisibility(View.VISIBLE);
    }

    /**
     * Same rule as for comments, except the singular string is also given the count as a format
     * argument.
     */
    private void setNumberOfLikes(int numOfLikes, Context ctx) {
        if (numOfLikes == 1) {
            socialLikesTV.setText(ctx.getString(R.string.amd_one_like_cap, numOfLikes));
        } else {
            socialLikesTV.setText(ctx.getString(R.string.amd_num_of_likes_cap, numOfLikes));
        }
        socialLikesTV.setVisibility(View.VISIBLE);
    }

    /**
     * Likes button functionallity
     */
    private class OnLikeClickedListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AMDButtonView btn = (AMDButtonView) v;
            AMDGeneralItem item = getCurrentItem();
            String itemId = item.getId();
            int newNum;
            // The button's selected state stands for liked by this user. Unlike is sent at once
            // and the button is cleared. Like goes through trySendLike, which receives the
            // runnable that marks the button.
            if (btn.isSelected()) {
                userUnlikedItem();
                newNum = getCurrentItem().getLikeCount() - 1;
                AMDActions.sendUnlike(itemId, "photos", AMDSinglePhotoActivity.this, getEventId());
            } else {
                AMDActions.trySendLike(itemId, "photos", AMDSinglePhotoActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        userLikedItem();
                    }
                }, getEventId());
                newNum = getCurrentItem().getLikeCount() + 1;
            }
            // update current item likes number

            AMDGeneralItem newItem =
                    new AMDGeneralItem(item.getType(), item.getId(), item.getCreator(), item.getCreatedAt(), item
                            .getEventId(), item.getText(), item.getUserName(), item.getCommentCount(),
                            newNum, newNum > item.getLikeCount(), item.isPlaceHolder(), item.getOriginalUrl(),
                            item.getFeedUrl(), item.getGalleryUrl());
            // The count changes locally before the server answers. The item is rebuilt with the
            // like count and liked flag changed; for example, 4 likes and a tap on the selected
            // button stores 3, not liked.
            setCurrentItem(newItem);
            setTextualItems();
        }
    }

    private class OnThreeDotsClickedListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The item is set as the button's tag before the menu opens, so the context menu can
            // read which photo it is for. Registering it first makes openContextMenu work on this
            // view.
            v.setTag(getCurrentItem());
            registerForContextMenu(v);
            openContextMenu(v);
        }
    }

    /**
     * Sets the like button from the item's liked flag and tags both the button and the like-count
     * text with the item.
     */
    private void setLikesButtons() {
        AMDGeneralItem item = getCurrentItem();

        if (item.isLikedByUser()) {
            userLikedItem();
        } else {
            userUnlikedItem();
        }

        likeButton.setTag(item);
        socialLikesTV.setTag(item);
    }

    /**
     * Picks the layout from the counts. 0 likes and 0 comments show the first-to-like prompt with
     * no click action. 3 likes and 0 comments centre the likes text alone. 2 likes and 5 comments
     * stack both texts around emptyCenterStub.
     */
    private void setSocialLayoutItems() {

        AMDGeneralItem item = getCurrentItem();
        final int numOfLikes = item.getLikeCount();
        final int numOfComments = item.getCommentCount();
        Context ctx = getApplicationContext();
        int state = STATE_NO_TEXT;

        // comments text opens the comments only when there are comments
        if (numOfComments > 0) {
            // The comments text listener is reattached whenever comments exist, since an earlier
            // pass with no likes or comments may have removed it.
            socialCommentsTV.setOnClickListener(commentsClickedListener);
        }
        if (numOfLikes == 0) {
            // check if it has comments
            socialLikesTV.setVisibility(View.GONE);
            if (numOfComments == 0) {
                socialCommentsTV.setVisibility(View.VISIBLE);
                socialCommentsTV.setText(ctx.getString(R.string.amd_first_to_like));
                // setting the clicklistener so default doesn't do anything;
                socialCommentsTV.setOnClickListener(null);
            } else {
                setNumberOfComments(numOfComments, ctx);
            }

            // With no likes the comments text is used alone, whether it shows a count or the
            // first-to-like prompt, so it is centred.
            state = STATE_COMMENTS_ONLY;
        } else if (numOfComments == 0) {
            // has at least one like
            state = STATE_LIKES_ONLY;
            setNumberOfLikes(numOfLikes, ctx);
            socialCommentsTV.setVisibility(View.GONE);
        } else {
            // has comments and likes
            state = STATE_TWO_ITEMS;
            setNumberOfLikes(numOfLikes, ctx);
            setNumberOfComments(numOfComments, ctx);
        }

        // change items by changing alignments

        switch (state) {
        case STATE_LIKES_ONLY:
            socialLikesTV.setLayoutParams(getLikesLp(true));
            // everything is set, and comments are already set
            break;
        case STATE_COMMENTS_ONLY:
            socialCommentsTV.setLayoutParams(getCommentsLp(true));
            break;
        case STATE_TWO_ITEMS:
            socialCommentsTV.setLayoutParams(getCommentsLp(false));
            socialLikesTV.setLayoutParams(getLikesLp(false));
            break;
        case STATE_NO_TEXT:
        default:
            break;
        }

    }

    /**
     * Changes the text's existing layout params in place. Centred means full height with the BELOW
     * anchor cleared by passing 0. Otherwise it means wrap content placed below the centre stub.
     */
    private RelativeLayout.LayoutParams getCommentsLp(boolean isCentered) {
        RelativeLayout.LayoutParams retVal =
            (RelativeLayout.LayoutParams) socialCommentsTV.getLayoutParams();
        if (isCentered) {
            retVal.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            retVal.addRule(RelativeLayout.BELOW, 0);
        } else {
            retVal.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            retVal.addRule(RelativeLayout.BELOW, R.id.emptyCenterStub);
        }
        return retVal;
    }

    /**
     * Mirror of getCommentsLp for the likes text, using the ABOVE rule so that, with both counts
     * shown, likes sit over the stub and comments under it.
     */
    private RelativeLayout.LayoutParams getLikesLp(boolean isCentered) {
        RelativeLayout.LayoutParams retVal =
            (RelativeLayout.LayoutParams) socialLikesTV.getLayoutParams();
        if (isCentered) {
            retVal.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            retVal.addRule(RelativeLayout.ABOVE, 0);
        } else {
            retVal.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            retVal.addRule(RelativeLayout.ABOVE, R.id.emptyCenterStub);
        }
        return retVal;
    }

    /**
     * Loads the author's name and avatar at the feed photo size, passing the placeholder flag and
     * the avatar options set up in onCreate, then sets the caption text.
     */
    private void setCaptionLayoutItems() {
        AMDGeneralItem item = getCurrentItem();
        UserImageLoadingUtils.loadUserDetails(
            item.getUserName(), userNameTV,
            item.getCreator(), userIV,
            getResources().getDimensionPixelSize(R.dimen.amd_feed_photo_size), item.isPlaceHolder(), userPhotoOptions);

        captionText.setTextNoChange(item.getText());

    }


    /**
     * Wraps the current item and the two flags in AMDInteractionDataGeneral under BROADCAST_DATA
     * and starts the interaction screen with request code 2707. The comment listeners pass true,
     * true and the likes text passes false, false.
     */
    public void startInteractionActivity(boolean isLoadComments, boolean isWriteComment) {

        AMDGeneralItem item = getCurrentItem();
        final AMDInteractionDataGeneral data =
            new AMDInteractionDataGeneral(item, isLoadComments, isWriteComment, false, false);

        Intent intent = new Intent(getApplicationContext(), AMDInteractionActivity.class);
        intent.putExtra("BROADCAST_DATA", data);

        startActivityForResult(intent, 2707);
    }


    /**
     * Marks the like button as not liked through SocialManager; userLikedItem below marks it as
     * liked. Neither touches the counts.
     */
    private void userUnlikedItem() {
        SocialManager.unselectLike(likeButton);
    }


    private void userLikedItem() {
        SocialManager.selectLike(likeButton);
    }

    protected View getCaptionLayout() {
        return userCaptionLayout;
    }

    /**
     * Slides the caption up by its hidden height and back down on alternate clicks, and ignores
     * clicks while a slide is running. The height is measured on the first click. For example, a
     * layout 600 high with a caption size of 150 gives 450, plus 8, so 458 pixels.
     */
    private class OnCaptionClickedListener implements View.OnClickListener {
        private ObjectAnimator animation;
        private boolean opened = false;
        private Integer height = null;
        private int mY = -1;

        @Override
        public void onClick(final View v) {
            if (animation != null && animation.isRunning()) {
                return;
            }

            if (height == null) {
                // get the height of the part to move
                height = getCaptionLayout().getHeight() - getResources().getDimensionPixelSize(R.dimen.amd_spv_caption_size);
                // A height of zero or less means the layout is not measured yet. The height stays
                // null, so the next click measures again.
                if (height <= 0) {
                    //View didn't load yet.
                    height = null;
                    return;
                }
                height += MARGIN_BOTTOM;
            }

            // if not animating and  done measuring
            if (height > 0) {

                if (opened) {
                    animation =
                        Manager.getAnimator(v, AnimationTypeEnum.TRANSLATION_Y, mY - height, mY);
                } else {
                    // The start position is taken once, on the first opening: the window y less
                    // the status bar height. Opening animates from there to that value minus the
                    // height, and closing animates back.
                    if (mY == -1) {
                        int[] arr = new int[2];
                        v.getLocationInWindow(arr);
                        mY =
                            arr[1] -
                            AndroidMethods
                                .getStatusBarHeight(getApplicationContext());
                    }
                    animation = Manager.getAnimator(v, AnimationTypeEnum.TRANSLATION_Y, mY, mY - height);
                }

                animation.start();
                opened = !opened;
            }
        }
    }

    /**
     * LISTENER FOR Comments texts- start comment overlay
     */
    private class OnCommentClickedListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            startInteractionActivity(true, true);
        }
    }

    private class OnLikesTextClickedListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            startInteractionActivity(false, false);
        }
    }

    /**
     * Falls back to the notification payload when no current item exists, which lets
     * onCreateLoader and onResume build the URI for an activity opened from a notification.
     */
    public IIAMDItemWrapper getItemWrapper() {
        IIAMDItemWrapper retVal = getCurrentItem();
        if (retVal == null && getCurrentNotificationData() != null) {
            retVal = (IIAMDItemWrapper) getCurrentNotificationData().getParcelable();
        }

        return retVal;
    }

    /**
     * Uses the base class id when it has one. Otherwise it takes the current item's event id, and
     * records the case with the intent's source extra in the crash logger whether or not an item
     * exists.
     */
    @Override
    public String getEventId() {
        String retVal = super.getEventId();
        if (retVal == null) {
            String source = getIntent().getStringExtra("BROADCAST_ACTIVITY_SOURCE");
            AMDGeneralItem item = getCurrentItem();
            if (item != null) {
                retVal = item.getEventId();
                Manager.logException("bug_nullified_event_id", "has current item, has no event id- source is: " + source);
            } else {
                Manager.logException("bug_nullified_event_id", "no current item- source is: " + source);
            }

        }

        return retVal;
    }

    /**
     * Required projection
     */
    public interface SinglePhotoQuery {

        /**
         * Loader id used by onCreateLoader, onLoadFinished, reloadSPVData and onLogin.
         */
        int _NEW_SINGLE_ITEM_TOKEN = 0x1002;

        String[] PROJECTION = {
            "_id",
            "type",
            "id",
            "creator",
            "created_at",
            "event_id",
            "text",
            "name",
            "comment_count",
            "like_count",
            "liked_by_user",
            "is_placeholder",
            "feed",
            "original",
            "gallery"
        };

        int ID = 0;

        int LIVE_FEED_TYPE = 1;

        int LIVE_FEED_ID = 2;

        int LIVE_FEED_CREATOR = 3;

        int LIVE_FEED_CREATED_AT = 4;

        int LIVE_FEED_EVENT_ID = 5;

        int LIVE_FEED_ENTITY_TEXT = 6;

        int LIVE_FEED_USER_NAME = 7;

        int LIVE_FEED_COMMENT_COUNT = 8;

        int LIVE_FEED_LIKE_COUNT = 9;

        int LIVE_FEED_LIKED_BY_USER = 10;

        int LIVE_FEED_PLACE_HOLDER = 11;

        int LIVE_ORIGINAL_PHOTO_URL = 13;

        int LIVE_FEED_PHOTO_URL = 12;

        int LIVE_FEED_GALLERY_URL = 14;

    }

}
