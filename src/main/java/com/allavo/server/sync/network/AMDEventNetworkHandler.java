/*
 * Wraps AMDEventEndpoint calls for events: opting in by token, creating and editing events with an
 * optional photo upload, listing events and stickers, and fetching theme colors for a design. Each
 * method builds a new endpoint with this instance's OAuth implementation and converts the
 * RetrofitError failure into a String error. Most methods map the error kind to a message and hand
 * HTTP statuses to handleAPIErrorCode. Opt-in also applies the returned event locally, and design
 * lookups read from and save to ThemeMngr.
 */
package com.allavo.server.sync.network;

import android.support.annotation.NonNull;

import com.allavo.AMDApplication;
import com.allavo.R;
import com.allavo.handler.AMDNetworkResult;
import com.allavo.mngrs.ThemeMngr;
import com.allavo.model.pending.AMDPendingCreateEventItem;
import com.allavo.model.pending.AMDPendingEditEventItem;
import com.allavo.server.endpoints.AMDEventEndpoint;
import com.allavo.server.model.event.AMDEventRestEntity;
import com.allavo.server.model.event.AMDStickersContainerRestEntity;
import com.allavo.server.model.event.AMDThemeColorsRestEntity;
import com.allavo.server.sync.AMDEventsDataHandler;

import java.util.List;

import retrofit.RetrofitError;

public class AMDEventNetworkHandler extends AMDNetworkDataHandler {

    public AMDNetworkResult<AMDEventRestEntity, String> optIntoEventUsingToken(@NonNull  String token) {

        AMDNetworkResult<AMDEventRestEntity, String> retVal;
        AMDEventEndpoint endpoint = new AMDEventEndpoint(getOAuthImplementation());
        AMDNetworkResult<AMDEventRestEntity, RetrofitError> optIntoEvent = endpoint.optInEventUsingOptInToken(token);
        if (optIntoEvent.isSuccess()) {
            // The returned event is applied through a new AMDEventsDataHandler before the result
            // reaches the caller.
            AMDEventsDataHandler eventsDataHandler = new AMDEventsDataHandler(false);
            eventsDataHandler.applyEventsData(optIntoEvent.getResult());
            retVal = AMDNetworkResult.createSuccess(optIntoEvent.getResult());
        }
        else {
            // Kept for CONVERSION and UNEXPECTED, which have no case; NETWORK uses the string
            // resource instead.
            String text = "an error has occurred";
            RetrofitError retrofitError = optIntoEvent.getError();
            switch (retrofitError.getKind()) {
                case NETWORK:
                    text = AMDApplication.mApplicationContext.getString(R.string.amd_try_again);
                    break;
                case HTTP:
                    text = handleAPIErrorCode(retrofitError);
                    if (null == text)
                        text = "";
                    break;
            }
            retVal = AMDNetworkResult.createError(text);
        }

        return retVal;
    }

    public AMDNetworkResult<AMDEventRestEntity,String> createEvent(AMDPendingCreateEventItem pendingItem){
        AMDNetworkResult<AMDEventRestEntity,String> retVal;
        AMDEventEndpoint endpoint = new AMDEventEndpoint(getOAuthImplementation());
        AMDNetworkResult<AMDEventRestEntity,RetrofitError> result = endpoint.createEvent(pendingItem);

        if(result.isSuccess()){
            // The photo is uploaded only after the event is created, using the id the server
            // returned, and the final result is the upload's result rather than the creation's.
            if(pendingItem.getPendingFileName() != null ){
                result = endpoint.uploadPhoto(result.getResult().id,pendingItem.getPendingFileName());
                if(result.isSuccess())
                    retVal = AMDNetworkResult.createSuccess(result.getResult());
                else
                    retVal = AMDNetworkResult.createError( result.getError().toString());
            }
            else
                retVal = AMDNetworkResult.createSuccess(result.getResult());
        }
        else{
            retVal = AMDNetworkResult.createError(result.getError().toString());
        }

        return retVal;
    }

    public AMDNetworkResult<AMDEventRestEntity, String> editEvent(AMDPendingEditEventItem pendingItem, String eventId) {
        AMDNetworkResult<AMDEventRestEntity, String> retVal;
        AMDEventEndpoint endpoint = new AMDEventEndpoint(getOAuthImplementation());
        AMDNetworkResult<AMDEventRestEntity, RetrofitError> editedEvent = endpoint.editEvent(pendingItem, eventId);
        if (editedEvent.isSuccess()) {
            if (pendingItem.getPendingFileName() != null) {
                // Unlike createEvent, the upload uses the eventId passed in rather than an id from
                // the response.
                editedEvent = endpoint.uploadPhoto(eventId, pendingItem.getPendingFileName());
                if (editedEvent.isSuccess())
                    retVal = AMDNetworkResult.createSuccess(editedEvent.getResult());
                else
                    retVal = AMDNetworkResult.createError(editedEvent.getText());
            } else
                retVal = AMDNetworkResult.createSuccess(editedEvent.getResult());
        } else
            retVal = AMDNetworkResult.createError(editedEvent.getText());
         return retVal;
    }

    public AMDNetworkResult<List<AMDEventRestEntity>, String> getAllEvents(){
        AMDNetworkResult<List<AMDEventRestEntity>,String> retVal;
        AMDEventEndpoint endpoint = new AMDEventEndpoint(getOAuthImplementation());
        AMDNetworkResult<List<AMDEventRestEntity>, RetrofitError> result = endpoint.getMyEvents();
        if(result.isSuccess()){
            retVal = AMDNetworkResult.createSuccess(result.getResult());
        }
        else {
            // Every error kind has a case, so the empty default survives only when
            // handleAPIErrorCode returns null.
            String text = "";
            RetrofitError retrofitError = result.getError();
            switch (retrofitError.getKind()) {
                case NETWORK:
                    text = "Please check your network connection";
                    break;
                case HTTP:
                    text = handleAPIErrorCode(retrofitError);
                    if (null == text)
                        text = "";

                    break;
                case CONVERSION:
                    text = "Something went wrong";
                    break;
                case UNEXPECTED:
                    text = "Something went wrong";
                    break;
            }
            retVal = AMDNetworkResult.createError(text);
        }
        return  retVal;
    }

    public AMDNetworkResult<AMDThemeColorsRestEntity, String> handleActionOptForDesign(String designId, boolean isBrute) {
        // Stays null when no lookup is needed, so callers can receive null rather than a result
        // object.
        AMDNetworkResult<AMDThemeColorsRestEntity, String> retVal = null;
        String currentTheme  = ThemeMngr.getInstance().getTheme();

        // isBrute forces a lookup even for the current theme; for example, current theme "d1",
        // designId "d1" and isBrute false return null without any lookup.
        if(!currentTheme.equals(designId) || isBrute) {

            // The local store is checked first; the network is queried only for a design ThemeMngr
            // lacks, and the fetched colors are saved so the next call for that id skips the
            // network.
            if (ThemeMngr.isDesignExist(designId)) {
                retVal = AMDNetworkResult.createSuccess(ThemeMngr.getDesignColors(designId));
            } else {
                AMDEventEndpoint endpoint = new AMDEventEndpoint(getOAuthImplementation());
                AMDNetworkResult<AMDThemeColorsRestEntity, RetrofitError> networkResult = endpoint.queryForDesign(designId);
                if (networkResult.isSuccess()) {
                    ThemeMngr.saveNewDesign(designId, networkResult.getResult());
                    retVal = AMDNetworkResult.createSuccess(networkResult.getResult());
                } else {
                    // CONVERSION and UNEXPECTED have no case and leave the text empty.
                    String text = "";
                    RetrofitError retrofitError = networkResult.getError();
                    switch (retrofitError.getKind()) {
                        case NETWORK:
                            text = AMDApplication.mApplicationContext.getString(R.string.amd_try_again);
                            break;
                        case HTTP:
                            text = handleAPIErrorCode(retrofitError);
                            if (null == text)
                                text = "";
                            break;
                    }
                    retVal = AMDNetworkResult.createError(text);
                }
            }
        }
        return  retVal;
    }

    public AMDNetworkResult<AMDStickersContainerRestEntity,String> getAllStickers(){
        AMDNetworkResult<AMDStickersContainerRestEntity,String> retVal;
        AMDEventEndpoint endpoint = new AMDEventEndpoint(getOAuthImplementation());
        AMDNetworkResult<AMDStickersContainerRestEntity, RetrofitError> result = endpoint.getMyStickers();
        if(result.isSuccess()){
            retVal = AMDNetworkResult.createSuccess(result.getResult());
        }
        else {
            // Maps error kinds to the same messages as getAllEvents.
            String text = "";
            RetrofitError retrofitError = result.getError();
            switch (retrofitError.getKind()) {
                case NETWORK:
                    text = "Please check your network connection";
                    break;
                case HTTP:
                    text = handleAPIErrorCode(retrofitError);
                    if (null == text)
                        text = "";

                    break;
                case CONVERSION:
                    text = "Something went wrong";
                    break;
                case UNEXPECTED:
                    text = "Something went wrong";
                    break;
            }
            retVal = AMDNetworkResult.createError(text);
        }
        return  retVal;
    }

}
