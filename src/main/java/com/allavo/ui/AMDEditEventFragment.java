/*
 * Lets the user edit an existing event's name, cover picture, color design and sticker packs, then
 * sends the edits to a network service once the user confirms them. Four change flags, one for
 * each kind of edit, feed isDataChanged, which both enables the Apply button and decides whether
 * leaving needs no prompt. Sticker data arrives in stages. onActivityCreated asks the service for
 * all stickers, and the GET_STICKERS broadcast in onReceive starts the sticker loader. Its cursor
 * is parsed on the handler into loadedPacks, and only then does the loader for the event's own
 * packs start, to mark the current selection. Applying shows a confirmation dialog and then a
 * loading dialog, and a successful UPDATE_EVENT broadcast finishes the activity with the edited
 * item as its result.
 */
package com.allavo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.allavo.R;
import com.allavo.analytics.MixPanelHelper;
import com.allavo.interfaces.OnLoseFocusListener;
import com.allavo.mngrs.GlobalDataStore;
import com.allavo.mngrs.Manager;
import com.allavo.mngrs.ThemeMngr;
import com.allavo.model.pending.AMDPendingEditEventItem;
import com.allavo.provider.AMDContract;
import com.allavo.service.AMDNetworkEventOperationsService;
import com.allavo.ui.camera.AMDCameraUtils;
import com.allavo.ui.dialog.AMDChoosePictureSourceDialog;
import com.allavo.ui.dialog.AMDDecisionDialog;
import com.allavo.ui.dialog.AMDLoadingDialogFragment;
import com.allavo.ui.dialog.stickers.AMDChooseStickersDialog;
import com.allavo.ui.dialog.stickers.AMDStickerPacksContainer;
import com.allavo.ui.widget.AMDButtonView;
import com.allavo.ui.widget.AMDDesignButtonView;
import com.allavo.ui.widget.AMDLinearLayoutView;
import com.allavo.ui.widget.AMDLoaderView;
import com.allavo.ui.widget.AMDNewThrobberImageView;
import com.allavo.ui.widget.AMDRelativeLayoutView;
import com.allavo.ui.widget.AMDSquareImageView;
import com.allavo.ui.widget.AMDTextView;
import com.allavo.ui.widget.AMDUnfocusedEditTextView;
import com.allavo.ui.widget.AMDView;
import com.allavo.ui.widget.drawables.AMDStateDrawable;
import com.allavo.util.AMDLogger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Acts as the LoaderCallbacks for two cursor queries, told apart by their loader ids: all sticker
 * packs, and the packs attached to this event.
 */
public class AMDEditEventFragment extends AMDBaseEventFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String EDIT_EVENT = "edit";
    public static final String INFO = "info";
    protected static final String TAG = "AMDEditEventFragment";
    /**
     * Message codes sent from onLoadFinished to EditHandler; each one picks which cursor is parsed
     * next.
     */
    private static final int STICKERS_LOADED = 202;
    private static final int PACKS_LOADED = 302;
    /**
     * Latest cursor from the all-stickers loader. onLoadFinished closes an older one when a
     * different cursor replaces it.
     */
    private Cursor mStickerCursor;
    /**
     * Five sticker preview slots, set up in onCreateView. innerUpdateSelectedPacks fills them in
     * order, one slot per URL of the previewed pack.
     */
    private AMDNewThrobberImageView[] images;
    private AMDRelativeLayoutView editEventTitleWrapper;
    private View loading;
    private AMDTextView editEventText;
    private AMDRelativeLayoutView editEventTopLayout;
    private AMDRelativeLayoutView cameraWrapper;
    private AMDSquareImageView cameraImage;
    private AMDView cameraImageCover;
    private AMDTextView cameraPencil;
    private AMDUnfocusedEditTextView eventNameEditText;
    private AMDLinearLayoutView editEventBottomLayout;
    private AMDTextView editEventSelectDesignText;
    private AMDRelativeLayoutView editEventSelectStickersWrapper;
    private View editEventSelectStickersOver;
    private AMDRelativeLayoutView editEventSelectStickersLayout;
    private AMDTextView editEventSelectStickersText;
    private AMDButtonView applyButton;
    /**
     * Created in editEvent and dismissed by onReceive when the UPDATE_EVENT result arrives,
     * whether it succeeded or failed.
     */
    protected AMDLoadingDialogFragment loadingFragment;
    private AMDLinearLayoutView stickerContainer;
    private RadioGroup editEventSelectDesignRadioGroup;
    /**
     * Created in onActivityCreated; receives the STICKERS_LOADED and PACKS_LOADED messages.
     */
    private Handler mHandler;
    private Cursor mPacksCursor;
    /**
     * Stays null until setLoadedStickersObject parses the sticker cursor; handed to the sticker
     * dialog and searched for preview URLs.
     */
    private ArrayList<AMDStickerPacksContainer> loadedPacks;
    /**
     * Ids of the chosen sticker packs, set either from the event's packs cursor or from the dialog
     * through updateSelectedPacks. Only the first id picks the preview.
     */
    private ArrayList<String> selectedPacks;
    /**
     * One flag per kind of edit. isDataChanged ORs all four.
     */
    private boolean isEventPictureChanged;
    private boolean isEventNameChanged;
    private boolean isDesignChanged;
    private boolean isStickersChanged;

    public static AMDEditEventFragment getInstance() {
        AMDEditEventFragment frag = new AMDEditEventFragment();
        return frag;
    }

    public AMDEditEventFragment() {
        // A retained instance survives activity recreation, so the flags, loaded packs and
        // selection persist while onCreateView rebuilds the views.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.amd_fragment_edit_event, container, false);

        editEventTitleWrapper = (AMDRelativeLayoutView) rootView.findViewById(R.id.amd_editEventTitleWrapper);
        editEventText = (AMDTextView) rootView.findViewById(R.id.amd_editEventTitle);
        editEventTopLayout = (AMDRelativeLayoutView) rootView.findViewById(R.id.amd_editEventTopLayout);
        cameraWrapper = (AMDRelativeLayoutView) rootView.findViewById(R.id.amd_editEventCameraButtonWrapper);
        cameraImage = (AMDSquareImageView) rootView.findViewById(R.id.amd_editEventCameraImage);
        cameraPencil = (AMDTextView) rootView.findViewById(R.id.amd_editEventCameraPencil);
        cameraImageCover = (AMDView) rootView.findViewById(R.id.amd_editEventCameraImageCover);
        eventNameEditText = (AMDUnfocusedEditTextView) rootView.findViewById(R.id.amd_editEventEventName);
        editEventBottomLayout = (AMDLinearLayoutView) rootView.findViewById(R.id.amd_editEventBottomLayout);
        editEventSelectDesignText = (AMDTextView) rootView.findViewById(R.id.amd_editEventDesignText);
        editEventSelectDesignRadioGroup = (RadioGroup) rootView.findViewById(R.id.amd_editEventSelectDesignRadio);
        editEventSelectStickersText = (AMDTextView) rootView.findViewById(R.id.amd_editEventSelectStickersText);
        editEventSelectStickersWrapper = (AMDRelativeLayoutView) rootView.findViewById(R.id.amd_editEventSelectStickersWrapper);
        editEventSelectStickersLayout = (AMDRelativeLayoutView) rootView.findViewById(R.id.amd_editEventSelectStickersLayout);
        editEventSelectStickersOver = rootView.findViewById(R.id.amd_editEventSelectStickersOver);
        applyButton = (AMDButtonView) rootView.findViewById(R.id.amd_editEventApplyBtn);
        loading = rootView.findViewById(R.id.amd_editEventLoadingSticker);
        stickerContainer = (AMDLinearLayoutView) rootView.findViewById(R.id.amd_sticker_list);

        // Exactly five preview slots. Each sticker item layout holds its image under the shared
        // amd_image id.
        images = new AMDNewThrobberImageView[5];
        images[0] = (AMDNewThrobberImageView) stickerContainer.findViewById(R.id.amd_sticker_image_1)
                .findViewById(R.id.amd_image);
        images[1] = (AMDNewThrobberImageView) stickerContainer.findViewById(R.id.amd_sticker_image_2)
                .findViewById(R.id.amd_image);
        images[2] = (AMDNewThrobberImageView) stickerContainer.findViewById(R.id.amd_sticker_image_3)
                .findViewById(R.id.amd_image);
        images[3] = (AMDNewThrobberImageView) stickerContainer.findViewById(R.id.amd_sticker_image_4)
                .findViewById(R.id.amd_image);
        images[4] = (AMDNewThrobberImageView) stickerContainer.findViewById(R.id.amd_sticker_image_5)
                .findViewById(R.id.amd_image);
        // The spinner keeps running until innerUpdateSelectedPacks hides the loading view.
        AMDLoaderView loadingAnim = (AMDLoaderView) loading.findViewById(R.id.amd_image_loader);
        loadingAnim.startAnimation();

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        AMDLogger.LogDebug(Log.INFO, TAG, "onStop");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handler is created before the sticker request. Loader results, which post to it, can
        // only follow the GET_STICKERS broadcast handled in onReceive.
        mHandler = new EditHandler(this);

        // The local sticker loader is not started here; onReceive starts it when the service
        // reports GET_STICKERS.
        AMDNetworkEventOperationsService.startActionGetAllStickers(getActionBarActivity());
    }

    @Override
    protected void setClickables() {

        GlobalDataStore gds = GlobalDataStore.getInstance();
        String eventName = gds.getEventTitle();
        // The stored title is filled in before the watcher is attached, so the initial text does
        // not mark a name change.
        eventNameEditText.setText(eventName);

        TextWatcher tw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newEventName = s.toString();
                // Compares against the stored title rather than the previous text, so typing back
                // to the original clears the flag. For example, "Party" to "Party!" sets it, and
                // deleting the "!" resets it.
                if (!GlobalDataStore.getInstance().getEventTitle().equals(newEventName)) {
                    isEventNameChanged = true;
                }
                else {
                    isEventNameChanged = false;
                }
                setApply(isDataChanged());
            }
        };

        eventNameEditText.addTextChangedListener(tw);
        DisplayImageOptions options = Manager.getDisplayOptions().build();

        String eventPic = gds.getEventThemePhoto();
        // A null or empty stored photo loads nothing and only makes the image view visible.
        if (eventPic != null && eventPic.length() > 0) {
            ImageLoader.getInstance().displayImage(eventPic,
                    cameraImage, options);
        }
        else {
            cameraImage.setVisibility(View.VISIBLE);
        }

        // Position of the design's button inside the radio group
        int buttonId = 0;
        String theme = ThemeMngr.getInstance().getTheme();

        // "yellow" maps to 1, "red" to 2 and "purple" to 3. Any other theme, "blue" included,
        // keeps index 0. The indices rely on the radio group's child order.
        switch (theme) {
            case "yellow":
                buttonId = 1;
                break;
            case "red":
                buttonId = 2;
                break;
            case "purple":
                buttonId = 3;
                break;
        }

        AMDDesignButtonView v = (AMDDesignButtonView) editEventSelectDesignRadioGroup.getChildAt(buttonId);
        // Checked before the change listener is attached, so the initial selection neither reports
        // analytics nor marks a design change.
        v.setChecked(true);
        editEventSelectDesignRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Stays null for an unrecognised checkedId. Analytics then receives "undefined"
                // and no theme is applied.
                String temp = null;

                String current = ThemeMngr.getInstance().getTheme();

                switch (checkedId) {
                    case R.id.amd_editEventYellow:
                        temp = "yellow";
                        break;
                    case R.id.amd_editEventBlue:
                        temp = "blue";
                        break;
                    case R.id.amd_editEventRed:
                        temp = "red";
                        break;
                    case R.id.amd_editEventPurple:
                        temp = "purple";
                        break;
                }

                String valToSend = temp;

                if (valToSend == null) {
                    valToSend = "undefined";
                }

                MixPanelHelper.getInstance().reportDesignSelected(EDIT_EVENT, valToSend);

                eventNameEditText.losingFocus();

                // Acts only when the choice differs from the current theme. The flag, however,
                // compares against the original design. For example, with an original of blue,
                // picking red sets it and picking blue again clears it.
                if (temp != null && !temp.equals(current)) {
                    isDesignChanged = !temp.equals(getOriginalDesignType());
                    // Applies the design first, then repaints. colorElements also recomputes the
                    // Apply state from the updated flag.
                    ThemeMngr.getInstance().getAndApplyDesign(temp);
                    vibrate(COLOR_VIBRATE_TIME);
                    colorElements();
                }
            }
        });

        editEventSelectStickersOver.setOnClickListener(this);
        editEventSelectStickersLayout.setOnClickListener(this);
        cameraImageCover.setOnClickListener(this);
        cameraWrapper.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        // Unlike the text watcher, this callback can only set the name flag and enable Apply; it
        // never clears them.
        eventNameEditText.setOnLoseFocus(new OnLoseFocusListener() {
            @Override
            public void loseFocus() {
                eventNameEditText.clearFocus();
                applyButton.requestFocus();

                String newEventName = eventNameEditText.getText().toString();
                if (!GlobalDataStore.getInstance().getEventTitle().equals(newEventName)) {
                    isEventNameChanged = true;
                    setApply(true);
                }
            }
        });
    }

    @Override
    protected void setMeasures() {
        super.setMeasures();

        // Runs after the first layout pass, when sizes are known, and removes itself at once so it
        // fires only once. Before API 16 the removal method has the older name.
        editEventSelectDesignRadioGroup.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            editEventSelectDesignRadioGroup.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            editEventSelectDesignRadioGroup.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }

                        // Width is the group's right edge minus the first button's absolute left,
                        // so the stickers box spans from the first button to the group's end. For
                        // example, group left 40, first child left 16 and group right 680 give 680
                        // − 56 = 624.
                        int radioGroupLeft = editEventSelectDesignRadioGroup.getLeft();
                        int radioGroupLeftButtonLeft =  radioGroupLeft + editEventSelectDesignRadioGroup.getChildAt(0).getLeft();
                        editEventSelectStickersWrapper.getLayoutParams().width =
                                editEventSelectDesignRadioGroup.getRight() - radioGroupLeftButtonLeft;
                    }
                });
    }

    @Override
    protected void colorElements() {
        setTitle();
        setTopBackground();
        setCamera();
        setBottomBackground();
        setSelectDesign();
        setSelectStickers();
        setApply(isDataChanged());

        ((AMDBaseActivity) getActionBarActivity()).setStatusAndNavigationColors();
    }

    @Override
    public void onClick(View v) {

        // Every click, whatever its view, ends by calling losingFocus on the name field.
        int id = v.getId();
        switch (id) {
            case R.id.amd_editEventCameraImageCover:
                // The remove-photo option is offered only when a new picture was chosen on this
                // screen.
                showChoosePictureDialog(isEventPictureChanged);
                MixPanelHelper.getInstance().reportCoverPhotoButtonClicked(EDIT_EVENT);
                break;
            case R.id.amd_editEventSelectStickersOver:
            case R.id.amd_editEventSelectStickersLayout:
                showChooseStickersDialog();
                MixPanelHelper.getInstance().reportStickerDialogOpened();
                break;
            case R.id.amd_editEventApplyBtn:
                boolean modifyEvent = false;
                // An empty name shows a toast near the top and skips the dialog. Analytics records
                // through modifyEvent whether the confirmation dialog was shown.
                if (eventNameEditText.getText().toString().length() == 0) {
                    Toast t = Toast.makeText(getActionBarActivity().getApplicationContext(), R.string.amd_event_name_empty, Toast.LENGTH_LONG);
                    t.setGravity(Gravity.TOP, 0, getResources().getDimensionPixelSize(R.dimen.amd_edit_event_toast_margin_top));
                    t.show();
                } else {
                    showApplyDialog();
                    modifyEvent = true;
                }

                MixPanelHelper.getInstance().reportEventEditApplyButtonClicked(EDIT_EVENT, modifyEvent);
                break;
        }

        eventNameEditText.losingFocus();
    }

    @Override
    protected void handleCameraResultSuccessful(Intent data) {
        // The picked image's path is kept for editEvent, and the preview bitmap is decoded with
        // its size bounded by the camera wrapper's layout height.
        pendingFileName = data.getStringExtra("image_uri");

        int maxSize = cameraWrapper.getLayoutParams().height;
        bitmap = AMDCameraUtils.decodeBitmap(pendingFileName, maxSize);

        cameraImage.setVisibility(View.VISIBLE);
        cameraImage.setImageBitmap(bitmap);
        cameraPencil.setVisibility(View.VISIBLE);
        cameraImageCover.setVisibility(View.VISIBLE);
        isEventPictureChanged = true;

        // isEventPictureChanged was just set, so this check always passes here.
        if (isDataChanged()) {
            setApply(true);
        }
    }

    @Override
    public void showChoosePictureDialog(boolean isShowResetPhoto) {
        AMDChoosePictureSourceDialog frag = new AMDChoosePictureSourceDialog();
        frag.setOnTakePhoto(takePhoto);
        frag.setOnImportPhoto(importPhoto);
        if (isShowResetPhoto) {
            // Without this call, the dialog gets no remove-photo callback.
            frag.setOnRemovePhoto(removePhoto);
        }
        frag.show(getActionBarActivity().getSupportFragmentManager(), "choosePicture");
    }

    @Override
    public void onRemovePhoto() {
        // Restores the stored event photo and drops the pending picture, so a later apply passes a
        // null file name.
        String eventPic = GlobalDataStore.getInstance().getEventThemePhoto();
        cameraImage.setImageDrawable(null);
        if (eventPic != null && eventPic.length() > 0) {
            ImageLoader.getInstance().displayImage(eventPic,
                    cameraImage, Manager.getDisplayOptions().build());
        }

        bitmap.recycle();
        bitmap = null;
        pendingFileName = null;
        isEventPictureChanged = false;

        // Apply stays enabled only if other changes remain.
        setApply(isDataChanged());
    }

    @Override
    public void onFragmentTryToClose() {
        // Any attempt to close this screen goes through the exit confirmation dialog.
        showExitDialog();
    }

    @Override
    public boolean isGoBackApproved() {
        // Going back is approved only when none of the four flags is set.
        boolean retVal = true;

        if (isDataChanged()) {
            retVal = false;
        }

        return retVal;
    }

    @Override
    protected void onFragmentClosing(boolean isBruteRevertColor) {
        super.onFragmentClosing(isBruteRevertColor);
        // Reports whether unsaved edits existed when the screen closed.
        MixPanelHelper.getInstance().reportEditEventScreenCancelled(isDataChanged());
    }

    private void setTitle() {
        // Colors come from ThemeMngr palette entries, so they follow the currently applied design.
        String bgColorVal = ThemeMngr.getColorName(1);
        editEventTitleWrapper.setBgColor(bgColorVal, null, null, null, null);

        String textColor = ThemeMngr.getColorName(4);
        editEventText.setTextColor(textColor, null, null, null);
    }

    private void setTopBackground() {
        String bgColorVal = ThemeMngr.getColorName(13);
        editEventTopLayout.setBgColor(bgColorVal, null, null, null, null);
    }

    private void setCamera() {
        // The wrapper drawable is tinted by two theme colors, one for the normal state and one for
        // the pressed state.
        Drawable dr = getResources().getDrawable(R.drawable.amd_event_picture_chooser_wrapper);

        int normalColor = Color.parseColor(ThemeMngr.getColorRepresentation(getString(R.string.amd_color_1)));
        int pressedColor = Color.parseColor(ThemeMngr.getColorRepresentation(getString(R.string.amd_color_2)));

        AMDStateDrawable state = new AMDStateDrawable(new Drawable[]{dr}, normalColor, pressedColor);
        ThemeMngr.setBackgroundToView(cameraWrapper, state);

        cameraWrapper.setOnClickListener(this);

        String bgColorVal = ThemeMngr.getColorName(13);
        cameraPencil.setBgColor(bgColorVal, null, null, null, null);
        String textColor = ThemeMngr.getColorName(14);
        cameraPencil.setTextColor(textColor, null, null, null);

        cameraImageCover.setBgColor(bgColorVal, null, null, null, null);
        // The cover shares the pencil's background color but starts at alpha 0.
        ThemeMngr.setAlphaToView(cameraImageCover, 0f);
        setAlphaToImageView(cameraImageCover);
    }

    private void setBottomBackground() {
        String bgColorVal = ThemeMngr.getColorName(10);
        editEventBottomLayout.setBgColor(bgColorVal, null, null, null, null);
    }

    private void setSelectDesign() {
        String textColor = ThemeMngr.getColorName(2);
        editEventSelectDesignText.setTextColor(textColor, null, null, null);
    }

    private void setSelectStickers() {
        String textColor = ThemeMngr.getColorName(2);
        editEventSelectStickersText.setTextColor(textColor, null, null, null);
        // Only a stroke color and width are set, taken from the stickers text color and a
        // dimension resource; no fill color.
        editEventSelectStickersWrapper.setBgColor(null, null, textColor, null, getResources().getDimension(R.dimen.amd_edit_event_stroke_width));
    }

    /**
     * Enables or disables Apply and styles it to match. It also passes the inverse of isClickable
     * to the activity's setReactToOnBackPressed.
     */
    private void setApply(boolean isClickable) {

        String bgColorVal;
        String bgColorPressedVal;
        String textColor;

        if (isClickable) {
            ((AMDBaseActivity) getActionBarActivity()).setReactToOnBackPressed(false);

            bgColorVal = ThemeMngr.getColorName(1);
            bgColorPressedVal = ThemeMngr.getColorName(2);
            applyButton.setEnabled(true);
            textColor = ThemeMngr.getColorName(4);

        } else {
            ((AMDBaseActivity) getActionBarActivity()).setReactToOnBackPressed(true);
            bgColorVal = ThemeMngr.getColorName(22);
            // The disabled state uses an empty pressed color.
            bgColorPressedVal = "";
            applyButton.setEnabled(false);
            textColor = ThemeMngr.getColorName(18);
        }

        applyButton.setBgColor(bgColorVal, bgColorPressedVal, null, null, null);
        applyButton.setTextColor(textColor, null, null, null);
    }

    private void showChooseStickersDialog() {
        // The dialog gets the current packs and selection. It reports back through
        // updateSelectedPacks.
        AMDChooseStickersDialog frag = AMDChooseStickersDialog.newInstance(loadedPacks, selectedPacks);
        frag.show(getActionBarActivity().getSupportFragmentManager(), "chooseStickers");
    }

    private boolean isDataChanged() {
        // True if any one of the four edits is pending. It drives Apply, back approval, editEvent
        // and the cancel report.
        return isEventPictureChanged || isEventNameChanged || isDesignChanged || isStickersChanged;
    }

    private void showExitDialog() {
        ((AMDBaseActivity) getActionBarActivity()).setReactToOnBackPressed(false);
        AMDDecisionDialog dialog = new AMDDecisionDialog();
        dialog.setTitle(getActionBarActivity().getString(R.string.amd_are_you_sure));
        dialog.setContent(getActionBarActivity().getString(R.string.amd_edit_event_hit_back));
        dialog.setCancelText(getActionBarActivity().getString(R.string.amd_stay));
        dialog.setApproveText(getActionBarActivity().getString(R.string.amd_exit));
        // Staying only dismisses the dialog.
        dialog.setOnNegativeClick(new Runnable() {
            @Override
            public void run() {

            }
        });
        dialog.setOnPositiveClick(new Runnable() {
            @Override
            public void run() {
                // Exiting closes with a forced color revert and finishes the activity with
                // RESULT_CANCELED.
                onFragmentClosing(true);
                getActionBarActivity().setResult(Activity.RESULT_CANCELED);
                getActionBarActivity().finish();
            }
        });
        dialog.show(getChildFragmentManager(), EDIT_EVENT);
    }

    private void showApplyDialog() {
        AMDDecisionDialog dialog = new AMDDecisionDialog();
        dialog.setTitle(getActionBarActivity().getString(R.string.amd_apply_changes));
        dialog.setContent(getActionBarActivity().getString(R.string.amd_edit_event_apply_content));
        dialog.setCancelText(getActionBarActivity().getString(R.string.amd_cancel));
        dialog.setApproveText(getActionBarActivity().getString(R.string.amd_apply));
        dialog.setOnNegativeClick(new Runnable() {
            @Override
            public void run() {

            }
        });
        dialog.setOnPositiveClick(new Runnable() {
            @Override
            public void run() {
                // editEvent acts only if isDataChanged is true.
                editEvent();
            }
        });
        dialog.show(getChildFragmentManager(), EDIT_EVENT);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The broadcast names its operation in an extra. Only UPDATE_EVENT and GET_STICKERS are
        // handled.
        String action = intent.getStringExtra("com.allavo.ACTION_TYPE");

        if (action != null) {
            if (action.equals("com.allavo.action.UPDATE_EVENT")) {
                boolean done = intent.getBooleanExtra("is_action_result_success", false);

                if (done) {
                    AMDPendingEditEventItem item = intent.getParcelableExtra("com.allavo.data.DETAILS");
                    loadingFragment.dismissAllowingStateLoss();
                    // On success, ThemeMngr is set back to the original design before finishing.
                    // The edited theme travels to the caller inside the item.
                    ThemeMngr.getInstance().getAndApplyDesign(getOriginalDesignType());

                    Intent data = new Intent();
                    data.putExtra("BROADCAST_DATA", item);
                    getActionBarActivity().setResult(Activity.RESULT_OK, data);
                    getActionBarActivity().finish();
                }
                else {
                    // On failure only the loading dialog closes, and the edits stay on screen.
                    loadingFragment.dismissAllowingStateLoss();
                }
            }
            else if (action.equals("com.allavo.action.GET_STICKERS")) {
                // initLoader reuses an existing loader with this id, so repeated GET_STICKERS
                // broadcasts do not create new loaders.
                getLoaderManager().initLoader(ListOfStickerQuery._STICKERS_TOKEN, null, this);
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // An unrecognised id returns null.
        CursorLoader cursorLoader = null;
        Uri uri;
        switch (id) {
            case ListOfStickerQuery._STICKERS_TOKEN:
                uri = AMDContract.AllStickersByPacks.CONTENT_URI;
                AMDLogger.LogDebug(Log.DEBUG, TAG, "Creating event feed loader for " + uri);
                cursorLoader = new CursorLoader(getActivity(), uri,
                        ListOfStickerQuery.PROJECTION, null, null,
                        null);
                break;
            case EventPacksQuery._EVENT_PACKS_TOKEN:
                // This query is scoped to the current event's id.
                String id_event = getEventId();
                uri = AMDContract.StickerPacksOfEvents.buildEventsUri(id_event);
                AMDLogger.LogDebug(Log.DEBUG, TAG, "Creating event feed loader for " + uri);
                cursorLoader = new CursorLoader(getActivity(), uri,
                        EventPacksQuery.PROJECTION, null, null,
                        null);
                break;
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        int token = loader.getId();
        switch (token) {
            case ListOfStickerQuery._STICKERS_TOKEN:
                // The previous cursor is closed only when a different cursor replaces it. A
                // redelivered cursor that is the same object stays open.
                if (mStickerCursor != null && mStickerCursor != data) {
                    mStickerCursor.close();
                }

                mStickerCursor = data;

                // Parsing runs later, from the handler's message, not inside this callback. That
                // parse then starts the event packs loader.
                getHandler().sendEmptyMessage(STICKERS_LOADED);
                break;
            case EventPacksQuery._EVENT_PACKS_TOKEN:
                if (mPacksCursor != null && mPacksCursor != data) {
                    mPacksCursor.close();
                }

                mPacksCursor = data;

                getHandler().sendEmptyMessage(PACKS_LOADED);

                break;
            default:
                AMDLogger.LogDebug(Log.DEBUG, TAG, "Query complete, Not Actionable: " + token);
                // Cursors from unknown loaders are closed straight away.
                data.close();
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    private Handler getHandler() {
        return mHandler;
    }

    /**
     * A static class holding the fragment through a WeakReference, so queued messages do not keep
     * it alive. A message that arrives after the fragment is collected is ignored.
     */
    private static class EditHandler extends Handler {
        private final WeakReference<AMDEditEventFragment> reference;

        public EditHandler(AMDEditEventFragment fragment) {
            reference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case STICKERS_LOADED:
                    if (reference.get() != null) {
                        reference.get().setLoadedStickersObject();
                    }
                    break;
                case PACKS_LOADED:
                    if (reference.get() != null) {
                        reference.get().setSelectedItemsFromPacksCursor();
                    }
                    break;
            }
        }
    }

    /**
     * Builds the item from the current name, the applied theme, the pending file name (null when
     * no new picture was chosen) and the selected packs. The loading dialog is shown before the
     * service call.
     */
    private void editEvent() {
        if (isDataChanged()) {
            String newEventName = eventNameEditText.getText().toString();
            AMDPendingEditEventItem item = new AMDPendingEditEventItem(newEventName, ThemeMngr.getInstance().getTheme(), pendingFileName, selectedPacks);
            loadingFragment = AMDLoadingDialogFragment.getInstance();
            loadingFragment.setHeader(getActionBarActivity().getString(R.string.amd_applying_changes));
            loadingFragment.show(getActionBarActivity().getSupportFragmentManager(), getString(R.string.amd_applying_changes));

            AMDNetworkEventOperationsService.startActionEditEvent(item, getEventId());
        }
    }

    public void updateSelectedPacks(ArrayList<String> selectedPacks){
        // Sets the flag even if the dialog returned the same selection.
        isStickersChanged = true;
        setApply(true);
        innerUpdateSelectedPacks(selectedPacks);
    }

    private void innerUpdateSelectedPacks(ArrayList<String> selectedIds) {
        this.selectedPacks = selectedIds;

        // Only the first selected pack is previewed. Its URLs fill the slots from 0 in order, and
        // the first URL list with a matching id wins.
        String id = selectedPacks.get(0);
        DisplayImageOptions options = Manager.getDisplayOptions().build();
        for (AMDStickerPacksContainer container : loadedPacks) {
            if (container.getId().equals(id)) {
                int i = 0;
                for (String url: container.getUrls()) {
                    images[i].startAnimation();
                    ImageLoader.getInstance().displayImage(url, images[i], options);
                    i++;
                }

                break;
            }
        }

        // The spinner is hidden even if no loaded pack matched the id.
        loading.setVisibility(View.GONE);
    }

    private void setLoadedStickersObject() {
        // Rebuilt from scratch each time a sticker cursor is parsed.
        loadedPacks = new ArrayList<>();
        try {
            // Any exception ends parsing and keeps the packs read so far. The cursor is left open
            // for its loader and always rewound.
            while(mStickerCursor.moveToNext()) {
                String id = mStickerCursor.getString(ListOfStickerQuery.STICKER_PACK_ID);
                String name = mStickerCursor.getString(ListOfStickerQuery.STICKER_PACK_NAME);
                String urlsString = mStickerCursor.getString(ListOfStickerQuery.STICKER_URLS);
                // The urls column holds comma-separated values. For example, "a.png,b.png,c.png"
                // yields three URLs for this pack.
                String[] urls =  urlsString.split(",");

                ArrayList<String> urlsList = new ArrayList<>();
                for (String url: urls) {
                    urlsList.add(url);
                }

                loadedPacks.add(new AMDStickerPacksContainer(id, name, urlsList));
            }
        }
        catch (Exception e) {

        }
        finally {
            mStickerCursor.moveToPosition(-1);
        }

        // The event's packs load only after all packs are parsed, so the selection can look up
        // URLs in loadedPacks.
        getLoaderManager().initLoader(EventPacksQuery._EVENT_PACKS_TOKEN, null, this);
    }

    private void setSelectedItemsFromPacksCursor(){
        // Each row adds one pack id. An empty cursor leaves the preview untouched and the spinner
        // visible.
        ArrayList<String> selectedIds = new ArrayList<>();

        try {
            while (mPacksCursor.moveToNext()) {
                selectedIds.add(mPacksCursor.getString(EventPacksQuery.STICKER_PACK_ID));
            }
        }
        catch (Exception e) {
        }
        finally {
            mPacksCursor.moveToPosition(-1);
        }

        // The saved selection updates the preview without setting isStickersChanged.
        if (selectedIds.size() > 0) {
            innerUpdateSelectedPacks(selectedIds);
        }

    }

    /**
     * Column indexes follow the PROJECTION order. _STICKERS_TOKEN is the loader id that
     * onCreateLoader and onLoadFinished switch on.
     */
    private interface ListOfStickerQuery {
        String[] PROJECTION = {
                "_id",
                "id",
                "name",
                "urls"
        };

        int ID = 0;
        int STICKER_PACK_ID = 1;
        int STICKER_PACK_NAME = 2;
        int STICKER_URLS = 3;

        String SORT = "name DESC";

        final int _STICKERS_TOKEN = 0x5;
    }

    /**
     * Column indexes follow the PROJECTION order. _EVENT_PACKS_TOKEN is the loader id of the
     * event's own packs query.
     */
    private interface EventPacksQuery {
        String[] PROJECTION = {
                "_id",
                "pack_id"
        };

        int ID = 0;
        int STICKER_PACK_ID = 1;

        String SORT = "pack_id DESC";

        final int _EVENT_PACKS_TOKEN = 0x2;
    }
}
