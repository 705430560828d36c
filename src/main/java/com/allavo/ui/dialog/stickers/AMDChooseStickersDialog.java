/*
 * Shows a dialog listing sticker packs, each with its name and up to five preview images, and
 * hands the tapped pack's id back to the hosting activity. newInstance puts the packs and the
 * already selected pack ids into the fragment arguments. onAttach keeps the activity as the
 * listener. onCreateDialog builds the list, and onActivityCreated later reads the arguments and
 * fills the adapter, so the list view exists by the time rows are bound. isPackChosen, set only by
 * a tap, decides whether onDismiss reports a close without a choice.
 */
package com.allavo.ui.dialog.stickers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.allavo.R;
import com.allavo.analytics.MixPanelHelper;
import com.allavo.mngrs.Manager;
import com.allavo.ui.dialog.AMDAbstractDialogFragment;
import com.allavo.ui.widget.AMDNewThrobberImageView;
import com.allavo.util.AMDLogger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class AMDChooseStickersDialog extends AMDAbstractDialogFragment {
    private static final String TAG = AMDLogger.makeLogTag(AMDChooseStickersDialog.class);
    /**
     * Argument keys shared by newInstance, which writes them, and onActivityCreated, which reads
     * them back.
     */
    public static final String ALL_PACKS = "all_packs";
    public static final String SELECTED_PACKS = "selectedPacks";

    /**
     * Filled from the arguments in onActivityCreated; selectedPacks only decides which rows are
     * drawn as selected, and options is built once in onCreate and reused for every preview image.
     */
    private ArrayList<AMDStickerPacksContainer> loadedPacks;
    private ArrayList<String> selectedPacks;
    private DisplayImageOptions options;

    /**
     * The hosting activity must implement this, because onAttach casts the activity to it without
     * a check; an activity that does not implement it fails with a ClassCastException on attach.
     */
    public interface NoticeListener {
        void notifyPackChosen(String packId);
    }

    /**
     * Assigned in onCreateDialog and given its adapter in onActivityCreated, which runs later in
     * the fragment lifecycle.
     */
    ListView listView;
    private NoticeListener listener;
    /**
     * Set before the dialog is dismissed from a tap, so onDismiss can tell a choice apart from a
     * cancel or back press.
     */
    private boolean isPackChosen;

    /**
     * Empty public constructor so the framework can recreate the fragment; arguments must go
     * through newInstance rather than constructor parameters.
     */
    public AMDChooseStickersDialog() { }

    /**
     * Preferred way to create the dialog: the packs travel as Parcelables and the selected ids as
     * strings in the arguments bundle, so both survive fragment recreation.
     */
    public static AMDChooseStickersDialog newInstance(ArrayList<AMDStickerPacksContainer> listPacksContainer, ArrayList<String> selectedPackIds) {
        AMDChooseStickersDialog fragment = new AMDChooseStickersDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ALL_PACKS, listPacksContainer);
        args.putStringArrayList(SELECTED_PACKS, selectedPackIds);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (NoticeListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment and shared by all rows, instead of rebuilding display options on
        // every bind.
        options = Manager.getDisplayOptions().build();// configure image loading
    }

    @NotNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder customDialog = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.amd_dialog_stickers, null);
        customDialog.setView(view);

        listView = (ListView) view.findViewById(R.id.stickersList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight to the adapter item because this list has no header
                // or footer views.
                AMDStickerPacksContainer selectedPack = (AMDStickerPacksContainer) listView.getAdapter().getItem(position);
                // Must be set before dismissAllowingStateLoss, because that dismissal reaches
                // onDismiss, which would otherwise also report a close with a null id.
                isPackChosen = true;
                MixPanelHelper.getInstance().reportStickerDialogClosed(selectedPack.getId());

                listener.notifyPackChosen(selectedPack.getId());
                // Dismisses without throwing even if the activity's state has already been saved.
                AMDChooseStickersDialog.this.dismissAllowingStateLoss();
            }
        });
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        return customDialog.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Only a dismissal without a tapped pack reaches this, and it is reported with a null pack
        // id.
        if (!isPackChosen) {
            MixPanelHelper.getInstance().reportStickerDialogClosed(null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments both lists keep their previous values, which start as null.
        if (bundle != null) {
            loadedPacks = bundle.getParcelableArrayList(ALL_PACKS);
            selectedPacks = bundle.getStringArrayList(SELECTED_PACKS);
        }

        // Rows come from PacksAdapter's own getView, so the layout id passed here is not the one
        // used to draw them.
        PacksAdapter adapter = new PacksAdapter(getActivity(), R.layout.amd_stickers_list_item);
        adapter.addAll(loadedPacks);
        listView.setAdapter(adapter);
    }

    private class PacksAdapter extends ArrayAdapter<AMDStickerPacksContainer> {
        /**
         * Matches the five image slots wired up in getView; a pack shows at most this many
         * previews.
         */
        public static final int NUMBER_OF_IMAGES = 5;

        private PacksAdapter(Context context, int res) {
            super(context, res);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Inflation and lookups happen only for a new row view; recycled rows reuse the holder
            // stored in their tag.
            if (convertView == null) {
                // First time initialization : inflate xml layout
                LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.amd_stickers_list_item, parent, false);
                holder = new ViewHolder();
                holder.view = convertView;
                holder.tvTitle = (TextView) convertView.findViewById(R.id.amd_sticker_pack_name);
                holder.images = new AMDNewThrobberImageView[NUMBER_OF_IMAGES];
                // Each slot is an included layout, so the image is found by the shared inner id
                // inside each slot container.
                holder.images[0] = (AMDNewThrobberImageView) convertView.findViewById(R.id.amd_sticker_image_1).findViewById(R.id.amd_image);
                holder.images[1] = (AMDNewThrobberImageView) convertView.findViewById(R.id.amd_sticker_image_2).findViewById(R.id.amd_image);
                holder.images[2] = (AMDNewThrobberImageView) convertView.findViewById(R.id.amd_sticker_image_3).findViewById(R.id.amd_image);
                holder.images[3] = (AMDNewThrobberImageView) convertView.findViewById(R.id.amd_sticker_image_4).findViewById(R.id.amd_image);
                holder.images[4] = (AMDNewThrobberImageView) convertView.findViewById(R.id.amd_sticker_image_5).findViewById(R.id.amd_image);
                // The select and deselect runnables are made once per row view and kept in the
                // holder, so bindViewHolder can cancel the exact pending instance with
                // removeCallbacks.
                holder.selectRunnable = new Runnable() {
                    @Override
                    public void run() {
                        holder.view.setSelected(true);
                    }
                };
                holder.deselectRunnable = new Runnable() {
                    @Override
                    public void run() {
                        holder.view.setSelected(false);
                    }
                };
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            bindViewHolder(holder, position);
            return convertView;
        }

        /**
         * Binds one pack to a row: looks up whether its id is in selectedPacks, sets the title,
         * loads up to five previews and schedules the selected state.
         */
        private void bindViewHolder(ViewHolder holder, int position) {
            boolean selected = false;
            AMDStickerPacksContainer stickerPack = getItem(position);
            String stickerPackId = stickerPack.getId();
            /** check if pack is selected so I could change its background */
            for (String tempId : selectedPacks) {
                if (tempId.equals(stickerPackId)) {
                    selected = true;
                    break;
                }
            }
            holder.tvTitle.setText(stickerPack.getName());
            /** show at most 5 stickers for each pack */
            ArrayList<String> listImages = stickerPack.getUrls();
            int imagesLoaded = 0;
            /** set images if there are any else hide the view */
            for (int i = 0; i < Math.min(listImages.size(), NUMBER_OF_IMAGES); i++) {
                holder.images[i].setVisibility(View.VISIBLE);
                holder.images[i].startAnimation();
                ImageLoader.getInstance().displayImage(listImages.get(i), holder.images[i], options);
                imagesLoaded++;
            }
            // Hides the slots left over after loading; with 3 URLs, slots 3 and 4 are hidden. This
            // matters for recycled rows that earlier showed a pack with more images.
            for (int i = imagesLoaded; i < NUMBER_OF_IMAGES; i++) {
                // INVISIBLE rather than GONE, so the row keeps the same layout width whatever the
                // number of images.
                holder.images[i].setVisibility(View.INVISIBLE);
            }
            /** change items state to select/deselect */
            if (selected) {
                // The opposite pending runnable is removed before the new one is posted 50 ms
                // later, so when a recycled row is rebound quickly its final state matches the
                // latest binding.
                holder.view.removeCallbacks(holder.deselectRunnable);
                holder.view.postDelayed(holder.selectRunnable, 50);
            } else {
                holder.view.removeCallbacks(holder.selectRunnable);
                holder.view.postDelayed(holder.deselectRunnable, 50);
            }
        }
    }

    /**
     * Caches a row's title, image slots and root view, plus the two runnables that toggle the root
     * view's selected state.
     */
    public class ViewHolder {
        public TextView tvTitle;
        public AMDNewThrobberImageView[] images;
        public View view;
        public Runnable selectRunnable;
        public Runnable deselectRunnable;
    }
}
