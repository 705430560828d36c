/*
 * Builds the long-press menu for a feed item and carries out the chosen action: delete, report,
 * share, or save a photo to the device. The static setMenu stores the chosen item and a save
 * callback in static fields, and reactToSelection on an instance reads them later, so setMenu must
 * run first for each menu. Delete and report ask for confirmation, then queue a pending item for
 * the network service on a background thread and run the caller's callback on the UI thread.
 * Saving looks the photo up by id, loads its original image through the image loader, copies the
 * disk-cached file to external storage and reports the outcome in a dialog.
 */
package com.allavo.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import bolts.Continuation;
import bolts.Task;

import com.allavo.R;
import com.allavo.analytics.MixPanelHelper;
import com.allavo.mngrs.GlobalDataStore;
import com.allavo.mngrs.Manager;
import com.allavo.model.general.AMDGeneralItem;
import com.allavo.model.pending.AMDPendingDeleteItem;
import com.allavo.model.photo.AMDPhotoHelper;
import com.allavo.model.photo.AMDPhotoItem;
import com.allavo.service.AMDNetworkShortOperationsService;
import com.allavo.service.enums.AMDEntityTypeEnum;
import com.allavo.simple.SingleMediaScanner;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.util.concurrent.Callable;

public class AMDEntityActionMngr {
    /**
     * Item chosen by the last setMenu call. It is static, so every instance shares it; it is
     * cleared after delete, share and report, and by saveItem once it has read it.
     */
    static AMDGeneralItem generalItem;
    private static final String TAG = AMDLogger.makeLogTag(AMDEntityActionMngr.class);
    /**
     * Callback given to setMenu and run by the save choice; it is cleared after one run, so each
     * save choice needs a fresh setMenu call.
     */
    private static Runnable onSaveImageRunnable;

    /**
     * Activity used for strings, dialogs and the media scanner; dialogs are skipped once it is
     * finishing.
     */
    private final ActionBarActivity activity;

    public AMDEntityActionMngr(ActionBarActivity activity){
        this.activity = activity;
    }

    /**
     * Sets which actions the menu offers for the chosen item and stores the item and save callback
     * for reactToSelection. Only delete is set both ways. Report, save and share are only ever
     * hidden here, never made visible, so they appear only if the menu already shows them.
     */
    public static void setMenu(ContextMenu menu,  AMDGeneralItem tempChosenEventItem, Runnable runnable, boolean isShowShareOption, Context context){
        boolean isAdmin = false;
        boolean isMyEntity = false;
        boolean isSavableToDisk = false;
        generalItem = tempChosenEventItem;
        onSaveImageRunnable = runnable;

        // Moderators of the item's event may delete any item; the check uses the permissions
        // stored for that event id.
        if (Manager.isAllowModerate(GlobalDataStore.getInstance().getEventPermissions(generalItem.getEventId()))) {
            isAdmin = true;
        }

        //the item is mine if its creator is the current profile
        if (tempChosenEventItem.getCreator().equals(AccountUtils.getAMDProfileId())){
            isMyEntity = true;
        }

        // Only items whose type string matches the photo type can be saved to disk.
        if (tempChosenEventItem.getType().equals(AMDEntityTypeEnum.PHOTO.getType())) {
            isSavableToDisk = true;
        }

        // The delete title is filled in with the item's type string, so the label names the kind
        // of item being deleted.
        menu.findItem(R.id.amd_menu_delete).setTitle(context.getString(R.string.amd_delete_item,
                tempChosenEventItem.getType()));

        //first check option of delete - if im moderator or owner delete is available
        MenuItem menuItem = menu.findItem(R.id.amd_menu_delete);
        if (!isMyEntity && !isAdmin) {
            menuItem.setVisible(false);
        } else {
            menuItem.setVisible(true);
        }

        //second check report option - if im not the owner, report is available
        if (isMyEntity){
            menu.findItem(R.id.amd_menu_report).setVisible(false);
        }

        if (!isSavableToDisk){
            menu.findItem(R.id.amd_menu_save).setVisible(false);
        }


        if (!isShowShareOption){
            menu.findItem(R.id.amd_menu_share).setVisible(false);
        }

    }


    /**
     * Looks up the chosen photo in the background, then starts loading its original-size image on
     * the UI thread. The returned task ends once loading has started, not when the file is saved.
     * If the lookup yields no item, nothing is loaded and no dialog appears.
     */
    public Task<Void> saveItem(){
        return Task.callInBackground(new Callable<AMDPhotoItem>() {
            @Override
            public AMDPhotoItem call() throws Exception {
                // Requires setMenu to have stored an item first; the shared field is cleared right
                // after the lookup so a later save cannot reuse it.
                AMDGeneralItem liveFeedItem = generalItem;
                AMDPhotoHelper helper = new AMDPhotoHelper();
                AMDPhotoItem item = helper.getPhotoById(liveFeedItem.getId());

                generalItem = null;
                return item;
            }
        }).continueWith(new Continuation<AMDPhotoItem, Void>() {
            @Override
            public Void then(Task<AMDPhotoItem> task) throws Exception {
                if (task.getResult() != null) {
                    final AMDPhotoItem photoItem = task.getResult();
                    DisplayImageOptions.Builder options = Manager.getDisplayOptions();


                    // finishLoadingImage looks for this URL in the loader's disk cache, so the
                    // display options must cache on disk for a save to succeed.
                    ImageLoader.getInstance().loadImage(photoItem.getOriginalUrl(),
                                                        options.build(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            showDialog(false);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            finishLoadingImage(imageUri, photoItem);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                }



                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

    }


    /**
     * Copies the loader's disk-cached file for the URL into the AllaVo folder on external storage,
     * then shows a result dialog on the UI thread. Success means a cached file was found and
     * copied; if none is in the cache, the failure dialog is shown.
     */
    private void finishLoadingImage(final String imageUri, final AMDPhotoItem item){
        Task.callInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Boolean retVal = false;
                File cachedFile = DiskCacheUtils.findInCache(imageUri, ImageLoader.getInstance().getDiskCache());
                if (cachedFile != null){
                    retVal = true;

                    // For example, createdAt 1400000000 and profile id "abc" give
                    // AllaVo/1400000000_abc.jpg on external storage. With no signed-in profile,
                    // the concatenation inserts "null".
                    String fullFileName = item.getCreatedAt()+"_"+ AccountUtils.getAMDProfileId() +".jpg";
                    String path = "AllaVo/";
                    File imgFile = new File(Environment.getExternalStorageDirectory(),path + fullFileName);

                    // If the copy throws, the task ends with an error and the true set above is
                    // never returned.
                    FileUtils.copy(cachedFile, imgFile);

                    // Tell the media scanner about the new file so that it is immediately available to the user.
                    new SingleMediaScanner(activity, imgFile);

                }


                return retVal;
            }
        }).continueWith(new Continuation<Boolean, Void>() {
            @Override
            public Void then(Task<Boolean> task) throws Exception {
                // The result is null only if the background step threw, and then the failure
                // dialog appears.
                showDialog(task.getResult() != null && task.getResult());
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Shows a one-button result dialog, but only while the activity is not finishing, because a
     * dialog cannot be attached to an activity that is closing.
     */
    private void showDialog(boolean isSuccess) {
        if (!activity.isFinishing()) {
            //show a popup
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            if (isSuccess) {
                alertDialog.setTitle(R.string.action_title_success);
                alertDialog.setMessage(R.string.save_photo_message_success);
            } else {
                alertDialog.setTitle(R.string.action_title_failure);
                alertDialog.setMessage(R.string.save_photo_message_fail);
            }

            alertDialog.setPositiveButton(activity.getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }
    }


    /**
     * Asks for confirmation, with the item's type in both the title and the question, and reports
     * the item only if OK is tapped.
     */
    private void tryReportItem(final AMDGeneralItem item, final Runnable onReport){

        String header = activity.getString(R.string.amd_report_item,item.getType());
        String content = activity.getString(R.string.amd_report_item_question,item.getType());
        showYesNoDialog(new Runnable() {
            @Override
            public void run() {
                reportItem(item,onReport);
            }
        }, header, content);
    }
    /**
     * Queues a report for the item with the network service off the UI thread. The callback runs
     * on the UI thread through continueWith, so it runs even when queuing threw.
     */
    public Task<Void> reportItem(final AMDGeneralItem item, final Runnable onReport){
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                Manager.logPreException("DEFAULT", TAG,"reportItem(final AMDGeneralItem item, final Runnable onReport)",String.format("item %s is being reported as abused",item.getId()));

                // The action string "report" is what separates this from a deletion; both use the
                // same pending-item type and upload call.
                AMDPendingDeleteItem pendingDeleteItem = new AMDPendingDeleteItem(item.getEventId(),item.getId(), item.getType(), "report");
                AMDNetworkShortOperationsService.startActionUploadEntity(pendingDeleteItem,true);
                return null;
            }
        }).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                // The callback is optional; a null one is skipped.
                if (onReport !=null){
                    onReport.run();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

    }

    /**
     * Shows an OK/Cancel dialog and runs onApprove on the UI thread when OK is tapped. Nothing
     * runs on Cancel, or when the activity is finishing.
     */
    private void showYesNoDialog(final Runnable onApprove, String title, String msg){
        if (!activity.isFinishing()){
//show a popup
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            AlertDialog dlg = alertDialog.create();
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            alertDialog.setTitle(title);
            alertDialog.setMessage(msg);
            alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    //No button clicked--do nothing
                    dialog.dismiss();
                }
            });
            alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    onApprove.run();
                }
            });
            alertDialog.show();
        }

    }
    /**
     * Same confirmation flow as tryReportItem, ending in deleteItem.
     */
    private void tryDeleteItem(final AMDGeneralItem item, final Runnable onDelete){
        String header = activity.getString(R.string.amd_delete_item,item.getType());
        String content = activity.getString(R.string.amd_delete_item_question,item.getType());
        showYesNoDialog(new Runnable() {
            @Override
            public void run() {
                deleteItem(item,onDelete);
            }
        }, header, content);

    }
    /**
     * Queues a pending item with action "delete" for the network service. As in reportItem, the
     * callback runs on the UI thread whether or not queuing succeeded.
     */
    public Task<Void> deleteItem(final AMDGeneralItem item, final Runnable onDelete){
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                //this is where we actually going to dlete the item

                AMDPendingDeleteItem pendingDeleteItem = new AMDPendingDeleteItem(item.getEventId(),item.getId(), item.getType(), "delete");
                AMDNetworkShortOperationsService.startActionUploadEntity(pendingDeleteItem,true);
                return null;
            }
        }).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if (onDelete !=null){
                    onDelete.run();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

    }

    /**
     * Handles a menu choice for the item stored by setMenu. Returns true for the four known
     * actions and false otherwise, so other handlers can take the click.
     */
    public boolean reactToSelection(MenuItem item, Runnable deletionRunnable, Runnable reportRunnable) {

        switch (item.getItemId()) {

            case R.id.amd_menu_delete:
                // The item is handed to the dialog flow before the shared field is cleared, so
                // confirming later still acts on this item.
                tryDeleteItem(generalItem,deletionRunnable);
                generalItem = null;
                return true;
            case R.id.amd_menu_share:
                //track share clicked
                MixPanelHelper.getInstance().reportShareButtonPressed();
                // The first argument tells the share helper whether the current profile created
                // the item.
                Manager.tryShareItem(generalItem.getCreator().equals(AccountUtils.getAMDProfileId()), generalItem.getGalleryUrl()
                        , activity);
                generalItem = null;
                return true;

            case R.id.amd_menu_save:
                //save the photo
                onSaveImageRunnable.run();

                // Unlike the other cases, generalItem stays set here; saveItem reads it and then
                // clears it.
                onSaveImageRunnable = null;
                return true;

            case R.id.amd_menu_report:
                tryReportItem(generalItem,reportRunnable);
                generalItem = null;
                return true;

            default:
                break;
        }

        return false;
    }
}
