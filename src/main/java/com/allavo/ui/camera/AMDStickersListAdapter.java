/*
 * Backs a strip of sticker tiles for the camera screen and tracks which tile is the active
 * overlay. getView binds recycled rows, loads their images through Universal Image Loader and
 * copies selectedSticker into each tile's selected state. A tap, handled by OverlayClickListener,
 * toggles the selection, updates selectedSticker and calls the subclass hooks selectOverlay or
 * removeOverlay. addOverlay and removeOverlay(FrameLayout) put one reused image view, showing the
 * active sticker's original URL, into a frame or take it out. The selected index, the sticker list
 * and that single overlay view are shared across all these calls.
 */
package com.allavo.ui.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.allavo.R;
import com.allavo.analytics.MixPanelHelper;
import com.allavo.enums.ShapeTypeEnum;
import com.allavo.mngrs.Manager;
import com.allavo.mngrs.ThemeMngr;
import com.allavo.model.sticker.AMDStickerItem;
import com.allavo.ui.widget.AMDSquareImageView;
import com.allavo.ui.widget.AMDSquareImageWithBackgroundThemeView;
import com.allavo.util.AMDLogger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public abstract class AMDStickersListAdapter extends ArrayAdapter<AMDStickerItem> {

    /**
     * Index into stickers of the highlighted tile, or -1 (the same value as UNDEFINED) when none
     * is selected.
     */
    public int selectedSticker = -1;

    @SuppressWarnings("unused")
    public static class ViewHolder {
        public AMDSquareImageWithBackgroundThemeView image;
        public int position;
        public String thumbUrl;
    }

    private static final String TAG = "StickersListAdapter";
    /**
     * Sentinel both for "no selected sticker" and for a sticker item that has no resource id.
     */
    private static final int UNDEFINED = -1;

    private List<AMDStickerItem> stickers;
    private AMDSquareImageView overlayImage;
    private LayoutInflater inflater = null;
    public Runnable onEditClicked;
    private int orientation;

    /**
     * Fades in over 800 ms, only for images that come from the network, and clears the view before
     * each load so a recycled tile doesn't show its old picture.
     */
    final DisplayImageOptions idlePhotoOptions;

    protected AMDStickersListAdapter(Context context, List<AMDStickerItem> objects, Runnable onEditClicked, int resource) {
        super(context, resource, objects);
        this.stickers = objects;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.onEditClicked = onEditClicked;
        this.idlePhotoOptions = Manager.getDisplayOptions()
                .displayer(new FadeInBitmapDisplayer(800, true, false, false))
                .resetViewBeforeLoading(true)
                .build();
    }

    /**
     * Clears and refills, in place, the list given to the constructor, which ArrayAdapter also
     * holds, then redraws the rows.
     */
    public void updateStickers(List<AMDStickerItem> newStickers) {
        this.stickers.clear();
        this.stickers.addAll(newStickers);
        notifyDataSetChanged();
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    public int getCount() {
        return stickers.size();
    }

    @Override
    public AMDStickerItem getItem(int position) {
        return stickers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever updateStickers reorders the list.
        return position;
    }

    @Override
    @SuppressLint("NewApi")
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        AMDStickersListAdapter.ViewHolder holder;
        if(convertView==null) {
            vi = inflater.inflate(R.layout.amd_camera_sticker_item, null);
            // ImageView for showing image in ListView Item
            holder = new AMDStickersListAdapter.ViewHolder();
            holder.image = (AMDSquareImageWithBackgroundThemeView) vi.findViewById(R.id.amd_image);
            StateListDrawable overlayDrawable = ThemeMngr.getStateListDrawable(getContext().getString(R.string.amd_color_23), getContext().getString(R.string.amd_color_18),"", getContext().getString(R.string.amd_color_1), getContext().getResources().getDimension(R.dimen.amd_cameraOverlayStrokeWidth), ShapeTypeEnum.RECT, null);
            ThemeMngr.setBackgroundToView(holder.image, overlayDrawable);
            holder.image.setOnClickListener(new AMDStickersListAdapter.OverlayClickListener());
            vi.setTag(holder);
        }
        else {
            holder=(AMDStickersListAdapter.ViewHolder)vi.getTag();
        }
        // A recycled row may still have a load or animation running for its old position, so the
        // stored URL is reset and both are cancelled before rebinding; a late completion then no
        // longer matches holder.thumbUrl.
        holder.position = position;
        holder.thumbUrl = null;
        ImageLoader.getInstance().cancelDisplayTask(holder.image);
        holder.image.clearAnimation();
        // A "clear overlay" item is shown as a visible tile with no image.
        if (stickers.get(position).isClearOverlay()) {
            holder.image.setVisibility(View.VISIBLE);
            holder.image.setImageBitmap(null);
        } else {
            String thumbBitmapUrl = stickers.get(position).getThumbUrl();

            if (thumbBitmapUrl == null) {
                // With no thumbnail URL the tile is hidden only when there is no resource id
                // either; otherwise the resource is shown.
                if (stickers.get(position).getResourceId() == UNDEFINED) {
                    holder.image.setVisibility(View.GONE);
                } else {
                    holder.image.setVisibility(View.VISIBLE);
                    holder.image.setImageResource(stickers.get(position).getResourceId());
                }
            } else {
                holder.image.setVisibility(View.VISIBLE);
                holder.thumbUrl = thumbBitmapUrl;
                holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                holder.image.startAnimation();
                // Fetches the original URL without a target view; only when that finishes does
                // ThumbImageLoadListener show the thumbnail in the tile.
                ImageLoader.getInstance().loadImage(stickers.get(position).getOriginalUrl(), idlePhotoOptions,
                        new AMDStickersListAdapter.ThumbImageLoadListener(holder.image, thumbBitmapUrl));
            }
        }
        // Set on every bind so a recycled view does not keep another row's highlight; with
        // selectedSticker 3, only the row bound to position 3 is selected.
        if (position == selectedSticker) {
            holder.image.setSelected(true);
        }
        else {
            holder.image.setSelected(false);
        }
        return vi;
    }

    class ThumbImageLoadListener implements ImageLoadingListener {
        private final ImageView img;
        private final String thumbUrl;
        ThumbImageLoadListener(ImageView img, String thumbUrl) {
            this.img = img;
            this.thumbUrl = thumbUrl;
        }
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            AMDLogger.LogDebug(Log.DEBUG, TAG, "started loading " + thumbUrl);
        }
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            AMDLogger.LogDebug(Log.DEBUG, TAG, "failed loading " + thumbUrl);
        }
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            AMDLogger.LogDebug(Log.DEBUG, TAG, "completed loading " + thumbUrl);
            // Reads the holder from the tag of the tile's parent; if the row has since been
            // rebound to another sticker, its thumbUrl differs and this stale result is dropped.
            if (!thumbUrl.equals(((ViewHolder) ((View) img.getParent()).getTag()).thumbUrl)) {
                return;
            }
            ImageAware imageAware = new ImageViewAware(img, false);
            ImageLoader.getInstance().displayImage(thumbUrl, imageAware, idlePhotoOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {}
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Switches to CENTER_INSIDE once the thumbnail is in place, replacing the
                    // FIT_CENTER set while it was loading.
                    img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
                @Override
                public void onLoadingCancelled(String imageUri, View view) {}
            });
        }
        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            AMDLogger.LogDebug(Log.DEBUG, TAG, "canceled loading " + thumbUrl);
        }
    }

    public AMDStickerItem getActiveOverlay() {
        AMDStickerItem retVal = null;
        if (selectedSticker != UNDEFINED) {
            retVal = stickers.get(selectedSticker);
        }
        return retVal;
    }

    @SuppressWarnings("deprecation")
    public void removeOverlay(FrameLayout frame) {
        if (overlayImage != null) {
            frame.removeView(overlayImage);
            overlayImage.setImageBitmap(null);
        }
    }

    public void addOverlay(FrameLayout overlayLayout, int orientation) {
        // Taking the view out of its old parent first matters, because Android rejects adding a
        // view that already has a parent.
        removeOverlay(overlayLayout);
        if (overlayImage == null) {
            // Created on first use, then reused by every later add and remove.
            overlayImage = new AMDSquareImageView(getContext());
            overlayImage.setId(R.id.amd_overlay);
        }
        Manager.rotateOverlay(overlayImage, orientation);
        String overlayBitmapUrl = getActiveOverlay().getOriginalUrl();
        overlayImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoader.getInstance().displayImage(overlayBitmapUrl, overlayImage, idlePhotoOptions);

        // getHeight is 0 until the frame has been laid out, which would give a 0x0 overlay;
        // otherwise the overlay is a square as tall as the frame.
        int frameHeight = overlayLayout.getHeight();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(frameHeight, frameHeight);
        overlayLayout.addView(overlayImage, lp);
    }

    /**
     * Expects a row view built by getView, whose tag is a ViewHolder; returns true only if its
     * tile was selected and has now been cleared.
     */
    public boolean deselectOverlay(View view) {
        boolean retVal = false;
        AMDStickersListAdapter.ViewHolder holder = (ViewHolder) view.getTag();
        if (holder.image.isSelected()) {
            deselectOverlay(holder);
            retVal = true;
        }
        return retVal;
    }

    private void deselectOverlay(AMDStickersListAdapter.ViewHolder holder) {
        AMDLogger.LogDebug(Log.DEBUG, TAG, holder.position + " is selected");
        holder.image.setSelected(false);
        AMDLogger.LogDebug(Log.DEBUG, TAG, holder.position + " removing overlay");
        // Runs before selectedSticker is reset, so the subclass can still reach the outgoing
        // sticker through getActiveOverlay.
        removeOverlay();
        AMDLogger.LogDebug(Log.DEBUG, TAG, holder.position + " overlay removed");
        selectedSticker = UNDEFINED;
    }

    /**
     * Called after selectedSticker has been updated, so getActiveOverlay already returns the newly
     * chosen sticker.
     */
    public abstract void selectOverlay();

    public abstract void removeOverlay();

    private class OverlayClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The clicked view is the tile image, so its parent is the row view that carries the
            // holder.
            AMDStickersListAdapter.ViewHolder holder = (ViewHolder)((View) v.getParent()).getTag();
            AMDLogger.LogDebug(Log.DEBUG, TAG, holder.position + " clicked");
            if (holder.image.isSelected()) {
                deselectOverlay(holder);
            }
            else {
                holder.image.setSelected(true);
                if (selectedSticker != UNDEFINED) {
                    // The grandparent is the list holding the rows; only rows currently on screen
                    // are checked, and an off-screen previous selection picks up its state on its
                    // next bind through getView.
                    ViewGroup vg = (ViewGroup) v.getParent().getParent();
                    int count = vg.getChildCount();
                    for (int i = 0; i < count; i++) {
                        View sticker = vg.getChildAt(i);
                        ViewHolder vh = (ViewHolder) sticker.getTag();
                        if (vh.position == selectedSticker) {
                            AMDLogger.LogDebug(Log.DEBUG, TAG, vh.position + " now selected");
                            vh.image.setSelected(false);
                            break;
                        }
                    }
                }
                selectedSticker = holder.position;
                MixPanelHelper.getInstance().reportCameraStickerChosen(getActiveOverlay().getOriginalUrl());
                selectOverlay();
            }
        }
    }
}
