/*
 * Generic client side of entity upload and fetch. Subclasses supply only getEndPoint; each public
 * operation takes a new endpoint from it, calls the server and maps the Retrofit error kind onto a
 * result. createItem and deleteItem also keep the pending item store in step with the outcome:
 * they remove items the server accepted or answered over HTTP and re-queue the rest as PENDING.
 * deleteItem and reportItem soft-delete the local row before calling the server. Reaction codes in
 * AMDErrorForBroadcast tell the receiver whether an upload was re-queued.
 */
package com.allavo.server.sync.network;

import android.content.ContentValues;

import com.allavo.enums.AMDUploadStateEnum;
import com.allavo.handler.AMDNetworkResult;
import com.allavo.mngrs.Manager;
import com.allavo.model.handlers.AMDHandlerFactory;
import com.allavo.model.pending.AMDBasePendingItemHandler;
import com.allavo.model.pending.AMDContentPendingItem;
import com.allavo.model.pending.AMDPendingDeleteHandler;
import com.allavo.model.pending.AMDPendingDeleteItem;
import com.allavo.model.pending.AMDSoftDeleteHandler;
import com.allavo.server.endpoints.AMDBaseFeedEntityEndpoint;
import com.allavo.server.model.AMDBaseRestEntity;
import com.allavo.util.AMDLogger;

import java.util.HashMap;

import retrofit.RetrofitError;

public abstract class AMDBaseEntityNetworkHandler<T extends AMDContentPendingItem, TRestEntity extends AMDBaseRestEntity>
        extends AMDNetworkDataHandler {

    private static final String TAG = AMDLogger.makeLogTag(AMDBaseEntityNetworkHandler.class);

    /**
     * Success and HTTP errors remove the item from the pending store. Network and unexpected
     * errors get reactions 2 and 1 and re-store it as PENDING. A conversion error has reaction 0,
     * so the item is neither re-stored nor deleted. Example: a NETWORK failure yields reaction 2
     * with the item's toString as message, and the item stays queued.
     */
    public AMDNetworkResult<TRestEntity, AMDErrorForBroadcast> createItem(T pendingItem) {
        // Whether to delete the pending item when done.
        boolean deletePendingItemWhenFinished = false;

        // Get pending item handler
        AMDBasePendingItemHandler pendingItemHandler = AMDHandlerFactory.getPendingHandlerForType(pendingItem);

        // Upload item
        AMDBaseFeedEntityEndpoint<T, TRestEntity> server = getEndPoint();
        AMDNetworkResult<TRestEntity, RetrofitError> result = server.createEntity(pendingItem);

        AMDNetworkResult<TRestEntity, AMDErrorForBroadcast> returnResult;

        if (result.isSuccess()) {
            deletePendingItemWhenFinished = true;
            returnResult = AMDNetworkResult.createSuccess(result.getResult());
        } else {
            AMDErrorForBroadcast errorResult = null;
            RetrofitError error = result.getError();
            switch (error.getKind()) {
                case NETWORK:
                    errorResult = getCreateItemNetworkResult(pendingItem.toString());
                    break;
                case CONVERSION:
                    errorResult = getCreateItemConversionResult("Something went wrong");
                    break;
                case HTTP:
                    errorResult = getCreateItemHttpResult(error);
                    // An HTTP answer ends the upload: reaction 0 skips re-queueing, and the flag
                    // removes the pending item.
                    deletePendingItemWhenFinished = true;
                    break;
                case UNEXPECTED:
                    // Falls through to the default break, which does nothing more.
                    errorResult = getCreateItemUnexpectedResult();
                default:
                    break;
            }

            // receiver of failure message will need to handle the action based on the result type.
            if (errorResult.getReactionType() != 0) {
                pendingItem.setUploadStatus(AMDUploadStateEnum.PENDING);
                if (pendingItemHandler != null)
                    pendingItemHandler.addPendingItemData(pendingItem);
            }
            returnResult = AMDNetworkResult.createError(errorResult);
        }

        // Delete pending item if needed.
        if (deletePendingItemWhenFinished && pendingItemHandler != null) {
            pendingItemHandler.deletePendingItemData(pendingItem);
        }

        return returnResult;
    }

    /**
     * Hides the item locally by soft delete before asking the server, then returns whether the
     * abuse report succeeded; no pending entry is kept, so a failed report is not retried here.
     */
    public boolean reportItem(AMDPendingDeleteItem pendingItem) {
        if (pendingItem == null)
            Manager.logException("DEFAULT",  "item is null");
        AMDSoftDeleteHandler delete = new AMDSoftDeleteHandler(pendingItem.getEntityType(), pendingItem.getId());
        delete.softDelete();

        AMDBaseFeedEntityEndpoint<T, TRestEntity> server = getEndPoint();
        // The endpoint's result is cast through the raw type to a String-typed result; only
        // isSuccess and getError are used from it.
        AMDNetworkResult<String, RetrofitError> result = (AMDNetworkResult<String, RetrofitError>) (AMDNetworkResult) server.reportAbuse(pendingItem);
        if (!result.isSuccess()) {
            RetrofitError error = result.getError();

            switch (error.getKind()) {
                default:
                    break;
            }

        }

        return result.isSuccess();

    }

    /**
     * Soft-deletes locally and records a PENDING delete before the call, so the request stays
     * queued if the call fails. Returns true only on success. An HTTP error also drops the pending
     * entry but returns false, and any other error leaves it stored as PENDING.
     */
    public boolean deleteItem(AMDPendingDeleteItem pendingItem) {
        boolean retVal = false;
        boolean deletePendingItemWhenFinished = false;
        AMDPendingDeleteHandler pendingItemHandler = new AMDPendingDeleteHandler();

        // set soft delete
        AMDSoftDeleteHandler delete = new AMDSoftDeleteHandler(pendingItem.getEntityType(), pendingItem.getId());
        delete.softDelete();

        // add to pending items
        pendingItem.setUploadStatus(AMDUploadStateEnum.PENDING);
        pendingItemHandler.addPendingItemData(pendingItem);

        // call web service
        AMDBaseFeedEntityEndpoint<T, TRestEntity> server = getEndPoint();
        AMDNetworkResult<String, RetrofitError> result = server.deleteEntity(pendingItem);
        if (result.isSuccess()) {
            retVal = true;
            deletePendingItemWhenFinished = true;
        } else {
            RetrofitError error = result.getError();

            switch (error.getKind()) {
                case HTTP:
                    deletePendingItemWhenFinished = true;
                    break;
                default:
                    break;
            }
        }

        if (deletePendingItemWhenFinished)
            pendingItemHandler.deletePendingItemData(pendingItem);
        else {
            pendingItem.setUploadStatus(AMDUploadStateEnum.PENDING);
            pendingItemHandler.addPendingItemData(pendingItem);
        }
        return retVal;
    }

    /**
     * Turns a failure into a message: empty for network errors and for HTTP errors without text,
     * generic text for conversion and unexpected errors.
     */
    public AMDNetworkResult<TRestEntity, String> getItem(ContentValues queryValues) {
        AMDBaseFeedEntityEndpoint<T, TRestEntity> server = getEndPoint();
        AMDNetworkResult<TRestEntity, RetrofitError> result = server.getEntity(queryValues);
        AMDNetworkResult<TRestEntity, String> returnResult;

        String errorMessage = null;
        if (result.isSuccess()) {
            returnResult = AMDNetworkResult.createSuccess(result.getResult());
        } else {
            RetrofitError error = result.getError();

            switch (error.getKind()) {
                case NETWORK:
                    errorMessage = "";
                    break;
                case CONVERSION:
                    errorMessage = "Something went wrong";
                    break;
                case HTTP:
                    errorMessage = handleAPIErrorCode(error);
                    if(errorMessage == null){
                        errorMessage= "";
                    }
                    break;
                case UNEXPECTED:
                    errorMessage = "Something went wrong";
                    break;
                default:
                    break;
            }
            returnResult = AMDNetworkResult.createError(errorMessage);
        }
        return returnResult;
    }

    /**
     * Same mapping as getItem for a keyed map of entities, but each message comes from a public
     * method a subclass can override.
     */
    public AMDNetworkResult<HashMap<String, TRestEntity>, String> getItems(ContentValues query) {
        AMDBaseFeedEntityEndpoint<T, TRestEntity> server = getEndPoint();
        AMDNetworkResult<HashMap<String, TRestEntity>, RetrofitError> result = server.getEntities(query);
        AMDNetworkResult<HashMap<String, TRestEntity>, String> returnResult;

        String errorMessage = null;
        if (result.isSuccess()) {
            returnResult = AMDNetworkResult.createSuccess(result.getResult());
        } else {
            RetrofitError error = result.getError();

            switch (error.getKind()) {
                case NETWORK:
                    errorMessage = getItemsErrorNetworkResult();
                    break;
                case CONVERSION:
                    errorMessage = getItemsErrorConversionResult();
                    break;
                case HTTP:
                    errorMessage = getItemsErrorHttpResult(error);
                    break;
                case UNEXPECTED:
                    errorMessage = getItemErrorUnexpectedResult();
                    break;
                default:
                    // Any other kind leaves errorMessage null in the error result.
                    break;
            }
            returnResult = AMDNetworkResult.createError(errorMessage);
        }
        return returnResult;

    }

    protected abstract AMDBaseFeedEntityEndpoint<T, TRestEntity> getEndPoint();

    private AMDErrorForBroadcast getCreateItemConversionResult(String errorMessage){
        // Reaction 0 is used for conversion and HTTP failures; createItem re-queues only on a
        // non-zero reaction.
        return AMDErrorForBroadcast.generateResult(0, errorMessage);
    }

    public AMDErrorForBroadcast getCreateItemNetworkResult(String errorMessage){
        return AMDErrorForBroadcast.generateResult(2, errorMessage);
    }

    public AMDErrorForBroadcast getCreateItemHttpResult(RetrofitError error){
        String errorMessage = handleAPIErrorCode(error);
        if(errorMessage == null){
            errorMessage = "";
        }
        return AMDErrorForBroadcast.generateResult(0, errorMessage);
    }

    public AMDErrorForBroadcast getCreateItemUnexpectedResult(){
        String errorMessage = "Something went wrong";
        return AMDErrorForBroadcast.generateResult(1, errorMessage);
    }

    public String getItemsErrorNetworkResult(){
        return "";
    }

    public String getItemsErrorConversionResult(){
        return "Something went wrong";
    }

    public String getItemsErrorHttpResult(RetrofitError error){
        String errorMessage = handleAPIErrorCode(error);
        if(errorMessage == null){
            errorMessage= "";
        }
        return errorMessage;
    }


    public String getItemErrorUnexpectedResult(){
        return "Something went wrong";
    }
}
