/*
 * Runs event-related network requests on this service's worker thread. The static startAction
 * methods put an action, optional event id and extras into an Intent, and onHandleIntent
 * dispatches on that action to one private handler per request. Each handler calls a network
 * handler, applies a successful result through a data handler, and reports the outcome with
 * AMDSendEventBroadcast or a local broadcast. The two event-log handlers share newest and earliest
 * entity cursors kept per event id and hashtag param by AMDBaseEventLogDataHandler. A hashtag
 * request is dropped whenever its param stops matching the newest saved hashtag param.
 */
package com.allavo.service;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.allavo.AMDApplication;
import com.allavo.handler.AMDNetworkResult;
import com.allavo.mngrs.GlobalDataStore;
import com.allavo.mngrs.ThemeMngr;
import com.allavo.model.pending.AMDPendingCreateEventItem;
import com.allavo.model.pending.AMDPendingEditEventItem;
import com.allavo.server.model.event.AMDEventRestEntity;
import com.allavo.server.model.event.AMDStickersContainerRestEntity;
import com.allavo.server.model.eventlog.AMDEventLogContainerRestEntity;
import com.allavo.server.model.eventlog.AMDEventLogRestEntity;
import com.allavo.server.sync.AMDBaseEventLogDataHandler;
import com.allavo.server.sync.AMDEventLogFactory;
import com.allavo.server.sync.AMDEventLogManager;
import com.allavo.server.sync.AMDEventsDataHandler;
import com.allavo.server.sync.AMDHashtagEventLogDataHandler;
import com.allavo.server.sync.AMDStickersDataHandler;
import com.allavo.server.sync.network.AMDEventLogNetworkHandler;
import com.allavo.server.sync.network.AMDEventLogSparse;
import com.allavo.server.sync.network.AMDEventNetworkHandler;
import com.allavo.server.sync.network.broadcasts.AMDSendEventBroadcast;
import com.allavo.util.AMDLogger;
import com.crashlytics.android.Crashlytics;

import java.util.List;

import retrofit.RestAdapter;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;

/**
 * An {@link IntentService} subclass for handling network requests in
 * a background thread.
 */
public class AMDNetworkEventOperationsService extends AMDEventContainingIntentService {
    public static final String TAG = AMDLogger.makeLogTag(AMDNetworkEventOperationsService.class);


    public AMDNetworkEventOperationsService() {
        super("AMDNetworkLongOperationsService");

    }

    public AMDNetworkEventOperationsService(String name) {
        super(name);

    }

    @Override
    public void onHandleIntent(Intent intent) {
        // The superclass handling runs first, before any handler below calls getEventId().
        super.onHandleIntent(intent);

        // The action must be non-null, because a Java switch on a null String throws
        // NullPointerException; an action that matches no case is ignored.
        final String action = intent.getAction();
        // Only the two event-log actions use this: null selects the main event log, and a non-null
        // value selects a hashtag search.
        final String param = intent.getStringExtra(PARAM);
        switch (action) {
            case ACTION_CREATE_EVENT: {
                final AMDPendingCreateEventItem pendingEvent
                        = intent.getExtras().getParcelable(ENTITY);
                handleActionCreateEventWrapper(pendingEvent);
                break;
            }

            case ACTION_EDIT_EVENT: {
                final AMDPendingEditEventItem pendingEvent
                        = intent.getExtras().getParcelable(ENTITY);
                handleActionEditEventWrapper(pendingEvent);
                break;
            }
            case ACTION_GET_EVENT_TOKEN: {
                // The URL travels under the same "BROADCAST_DATA" key that
                // startActionGetEventTokenFromUrl writes.
                final String url = intent.getExtras().getString("BROADCAST_DATA");
                handleActionGetEventTokenFromUrl(url);
                break;
            }
            case ACTION_GET_ALL_STICKER_PACKS: {
                handleActionGetAllStickerPacks();
                break;
            }
            case ACTION_GET_ALL_EVENTS: {
                handleActionGetAllOfTheEvents();
                break;
            }
            case ACTION_GET_EARLIER_UPDATES: {
                handleActionGetEarlierUpdates(param);

                break;
            }
            case ACTION_GET_NEW_UPDATES: {
                // Defaults to false and reaches applyEventLogData as its notify-on-zero-results
                // flag.
                final boolean isBruteNotify = intent.getBooleanExtra(IS_BRUTE_NOTIFY, false);
                handleActionGetNewUpdates(isBruteNotify, param);

            }
            break;
        }
    }

    /**
     * Retrofit interface whose single GET targets endpoint plus "/" plus the suffix, returning the
     * raw Response so the token handler can read the response URL.
     */
    public interface RedirectService {
        @GET("/{url_suffix}")
        Response response(@Path("url_suffix") String urlSuffix);
    }

    /**
     * Fetches entries newer than the stored newest cursor. It checks the hashtag guard, sends the
     * request, records the request time, and checks the guard again. On success it may reset the
     * list, sets the earliest cursor if none exists, saves the event design, applies the entries
     * and advances the newest cursor. The result is broadcast whether the request succeeded or
     * not.
     */
    private void handleActionGetNewUpdates(boolean isNotifyOnZeroResults, final String param) {
        AMDEventLogNetworkHandler eventLogNetworkHandler = new AMDEventLogNetworkHandler();
        if (!isStopWithParam(param)) {
            String newestEnt = AMDBaseEventLogDataHandler.getNewestEventLogEntity(getEventId(), param);
            // True only when a newest cursor was already stored, so the next-page reset below can
            // fire on a follow-up fetch but never on the first load.
            boolean isReactToNextPageExist = newestEnt != null;

            final AMDEventLogSparse sparse = AMDEventLogSparse.getNewInstance();
            // For a hashtag search the tag goes under key 3 and no newest cursor is sent;
            // otherwise the newest cursor goes under key 2.
            sparse.put(0, getEventId());
            // a hashtag search sends the tag, otherwise the newest known entity
            if (param != null) {
                sparse.put(3, param);
            } else {
                sparse.put(2, newestEnt);
            }
            AMDNetworkResult<AMDEventLogContainerRestEntity, String> result
                    = eventLogNetworkHandler.getNewerUpdates(sparse);

            // The timestamp is stamped after the request returns, whether it failed or not, in a
            // separate field for hashtag and main-log requests.
            if (param != null) {
                GlobalDataStore.LAST_HASHTAG_REQUEST_NANO = System.nanoTime();
            } else {
                GlobalDataStore.LAST_REQUEST_NANO = System.nanoTime();
            }
            // The saved hashtag param may have changed while the request ran, so the result is
            // checked again; a stale result is dropped with no broadcast.
            if (!isStopWithParam(param)) {
                if (result.isSuccess()) {
                    AMDEventLogContainerRestEntity eventLog = result.getResult();
                    if (eventLog.getEventLogEntities() != null) {

                        // Handler type 1 serves hashtag results and 0 the main log; earlier
                        // updates select the same way.
                        AMDBaseEventLogDataHandler eventLogDataHandler =
                                AMDEventLogFactory.getInstance().
                                        getHandlerForType(param != null ? 1 : 0);
                        // Applies when a newest cursor existed and the response still links a
                        // further page. The stored items are cleared and the earliest cursor
                        // nulled, so the list restarts from this page, and the null cursor lets
                        // the check below set the earliest cursor from this page.
                        if (isReactToNextPageExist && eventLog.getLinks().containsKey("next")) {
                            eventLogDataHandler.clearEventItems(getEventId(), param);
                            AMDBaseEventLogDataHandler.setEarliestEventLogEntity(getEventId(), param, null);
                            AMDLogger.LogDebug(Log.DEBUG, TAG, "gap bug!!");
                        }
                        int size = eventLog.getEventLogEntities().size();
                        if (size > 0) {
                            // The earliest cursor is set only when absent, so newer pages never
                            // move the lower bound that earlier-update requests continue from.
                            if (AMDBaseEventLogDataHandler.
                                    getEarliestEventLogEntity(getEventId(), param) == null) {
                                setEarliestEventLogItem(eventLog, param);
                            }
                            // The design is saved only when the dictionary holds the current event
                            // and that event carries a design_id.
                            if (eventLog.getDictionary() != null &&
                                    eventLog.getDictionary().getEvent() != null &&
                                    eventLog.getDictionary().getEvent().size() > 0) {
                                AMDEventRestEntity container = eventLog.getDictionary().getEvent().get(getEventId());
                                if (container != null && container.design_id != null) {
                                    String designId = container.design_id;
                                    ThemeMngr.saveNewDesign(designId, container.getEmbedded().getDesign());
                                }
                            }
                        }
                        // Exceptions from applying are logged to Crashlytics and swallowed, so the
                        // broadcast below still goes out. Because the newest cursor is set after
                        // the apply call, it does not advance when applying throws.
                        try {
                            eventLogDataHandler.applyEventLogData(eventLog, AMDEventLogManager.NEW_UPDATES, true,
                                    isNotifyOnZeroResults);
                            if (size > 0) {

                                // Index 0 is taken as the newest entry, while
                                // setEarliestEventLogItem scans from the end of the list for the
                                // oldest.
                                setNewestEventLogItem(eventLog, param);

                            }
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                    }
                }
                // Sent for success and failure alike, carrying the result text and success flag.
                AMDSendEventBroadcast broadcastObject =
                        new AMDSendEventBroadcast();
                broadcastObject.sendCreateItemBroadcast("com.allavo.action.GET_NEWER_LOG_ITEMS",
                        result.getText(), result.isSuccess()
                );
            }
        }
    }

    /**
     * Main-log requests (null param) never stop. A hashtag request stops unless it equals the
     * newest saved hashtag param: with "#a" saved, a request for "#b" returns true, and with
     * nothing saved every hashtag request returns true.
     */
    private boolean isStopWithParam(String param) {
        boolean shouldStop = false;
        if (param != null) {
            String savedParam = AMDHashtagEventLogDataHandler.getNewestHashtagParam();
            if (savedParam == null || !savedParam.equals(param)) {
                shouldStop = true;
            }
        }
        return shouldStop;
    }

    /**
     * Fetches entries older than the stored earliest cursor. The earliest cursor is moved before
     * the entries are applied. On success nothing is broadcast from here; only a failure sends
     * GET_EARLIER_LOG_ITEMS.
     */
    private void handleActionGetEarlierUpdates(final String param) {
        AMDEventLogNetworkHandler networkHandler =
                new AMDEventLogNetworkHandler();

        if (!isStopWithParam(param)) {
            String earliestEnt = AMDBaseEventLogDataHandler.
                    getEarliestEventLogEntity(getEventId(), param);

            AMDNetworkResult<AMDEventLogContainerRestEntity, String> result;
            // "no_more_items" is the sentinel that setEarliestEventLogItem writes when a page has
            // no usable entry. It short-circuits to the handler's empty result without a network
            // call.
            if ("no_more_items".equals(earliestEnt)) {
                result = networkHandler.getEmptyResult();
            } else {
                final AMDEventLogSparse sparse = AMDEventLogSparse.getNewInstance();
                sparse.put(0, getEventId());
                // The earliest cursor goes under key 1, and a hashtag search adds its tag under
                // key 3.
                sparse.put(1, earliestEnt);
                if (param != null) {
                    sparse.put(3, param);
                }
                result = networkHandler.getEarlierUpdates(sparse);
            }

            // This is the same stale-hashtag check as for newer updates, repeated after the
            // network call.
            if (!isStopWithParam(param)) {
                if (result.isSuccess()) {
                    AMDEventLogContainerRestEntity eventLog = result.getResult();

                    AMDLogger.LogDebug(Log.DEBUG, TAG, eventLog.toString());
                    if (eventLog.getEventLogEntities() != null) {

                        // An empty page stores the "no_more_items" sentinel here, which ends
                        // paging for this event and param.
                        setEarliestEventLogItem(eventLog, param);

                        AMDBaseEventLogDataHandler handler = AMDEventLogFactory.getInstance()
                                .getHandlerForType(param != null ? 1 : 0);
                        handler.applyEventLogData
                                (eventLog, AMDEventLogManager.EARLIER_UPDATES, true, true);
                    }
                } else {
                    AMDSendEventBroadcast broadcastObject =
                            new AMDSendEventBroadcast();
                    broadcastObject.sendCreateItemBroadcast("com.allavo.action.GET_EARLIER_LOG_ITEMS",
                            result.getText(), result.isSuccess()
                    );
                }
            }
        }
    }

    /**
     * The caller invokes this only when the page has at least one entry. A null id leaves the
     * stored cursor unchanged.
     */
    private void setNewestEventLogItem(AMDEventLogContainerRestEntity eventLog, String param) {
        String id = eventLog.getEventLogEntities().get(0).getId();
        if (id != null) {
            AMDLogger.LogDebug(Log.DEBUG, TAG, "newest log ent is now " + id);
            AMDBaseEventLogDataHandler.setNewestEventLogEntity(getEventId(), param, id);
        }
    }

    /**
     * The loop runs from the last index to 0 and stops at the first entry whose type is neither
     * "announcement" nor "event". For example, with types [photo p1, text t2, event e3]: i=2 is
     * skipped, and i=1 gives cursor t2. An empty page, or one holding only announcements and
     * events, stores "no_more_items".
     */
    private void setEarliestEventLogItem(AMDEventLogContainerRestEntity eventLog, String param) {
        String itemId = null;
        int size = eventLog.getEventLogEntities().size();
        boolean continueFlag = true;
        // walk from the oldest entry, skipping announcement and event entries
        for (int i = size - 1; i >= 0 && continueFlag; i--) {
            AMDEventLogRestEntity entity = eventLog.getEventLogEntities().get(i);
            switch (entity.getType()) {
                case "announcement":
                case "event":
                    break;
                default:
                    itemId = entity.getId();
                    continueFlag = false;
            }
        }

        if (itemId != null) {
            AMDBaseEventLogDataHandler.setEarliestEventLogEntity(getEventId(), param, itemId);
            AMDLogger.LogDebug(Log.DEBUG, TAG, "earliest log ent is now " + itemId);
        } else {
            AMDBaseEventLogDataHandler.setEarliestEventLogEntity(getEventId(), param, "no_more_items");
            AMDLogger.LogDebug(Log.DEBUG, TAG, "set no more items");
        }
    }

    /**
     * Stores all sticker packs on success, then broadcasts GET_STICKERS with the result text and
     * flag either way.
     */
    private void handleActionGetAllStickerPacks() {
        AMDStickersDataHandler stickersDataHandler = new AMDStickersDataHandler();
        AMDEventNetworkHandler eventNetworkHandler = new AMDEventNetworkHandler();
        AMDNetworkResult<AMDStickersContainerRestEntity, String> result =
                eventNetworkHandler.getAllStickers();
        if (result.isSuccess()) {
            stickersDataHandler.applyMultiplePacksData(result.getResult().getEmbedded()
                    .getStickerPacks());
        }
        AMDSendEventBroadcast broadcastObject =
                new AMDSendEventBroadcast();
        broadcastObject.sendCreateItemBroadcast("com.allavo.action.GET_STICKERS",
                result.getText(), result.isSuccess()
        );
    }

    /**
     * Applies the event list on success; only a failure is broadcast, as GET_EVENTS with a false
     * flag.
     */
    private void handleActionGetAllOfTheEvents() {
        AMDEventsDataHandler eventsDataHandler = new AMDEventsDataHandler(false);
        AMDEventNetworkHandler eventNetworkHandler = new AMDEventNetworkHandler();
        AMDNetworkResult<List<AMDEventRestEntity>, String> result =
                eventNetworkHandler.getAllEvents();
        if (result.isSuccess()) {
            eventsDataHandler.applyMultipleEventsData(result.getResult());
        } else {
            AMDSendEventBroadcast broadcastObject =
                    new AMDSendEventBroadcast();
            broadcastObject.sendCreateItemBroadcast("com.allavo.action.GET_EVENTS",
                    result.getText(), false
            );
        }
    }

    /**
     * Only on success, the opt-in token of the created event goes to
     * UPDATE_MAIN under "BROADCAST_DATA".
     */
    private void handleActionCreateEventWrapper(AMDPendingCreateEventItem eventItem) {
        // A failed create returns without sending anything.
        AMDEventNetworkHandler eventNetworkHandler = new AMDEventNetworkHandler();
        AMDNetworkResult<AMDEventRestEntity, String> optIntoEvent =
                eventNetworkHandler.createEvent(eventItem);
        if (!optIntoEvent.isSuccess()) {
            return;
        }
        // The broadcast goes straight through LocalBroadcastManager on the application context,
        // not through AMDSendEventBroadcast, so only receivers registered for UPDATE_MAIN with the
        // local manager get the token.
        Intent intent = new Intent("com.allavo.action.UPDATE_MAIN");
        intent.putExtra("BROADCAST_DATA", optIntoEvent.getResult().opt_in_token);
        LocalBroadcastManager.getInstance(AMDApplication.mApplicationContext
        ).sendBroadcast(intent);
    }

    /**
     * Sends the edit along with getEventId(), applies the returned event on success, and
     * broadcasts UPDATE_EVENT with the text and success flag in both cases.
     */
    private void handleActionEditEventWrapper(AMDPendingEditEventItem eventItem) {
        AMDEventNetworkHandler eventNetworkHandler = new AMDEventNetworkHandler();
        AMDNetworkResult<AMDEventRestEntity, String> result =
                eventNetworkHandler.editEvent(eventItem, getEventId());
        if (result.isSuccess()) {
            AMDEventRestEntity restEntity = result.getResult();
            AMDEventsDataHandler eventsDataHandler = new AMDEventsDataHandler(true);
            eventsDataHandler.applyEventsData(restEntity);
        }
        AMDSendEventBroadcast broadcastObject =
                new AMDSendEventBroadcast();
        broadcastObject.sendCreateItemBroadcast("com.allavo.action.UPDATE_EVENT",
                result.getText(), result.isSuccess()
        );
    }

    private void handleActionGetEventTokenFromUrl(String url) {
        Response res = null;
        try {
            String prefix = url.substring(0, url.lastIndexOf("/"));
            String suffix = url.substring(url.lastIndexOf("/") + 1);

            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(prefix)
                    .build();
            RedirectService service = restAdapter.create(RedirectService.class);
            try {
                res = service.response(suffix);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (StringIndexOutOfBoundsException e) {
            throw new IllegalArgumentException(new StringBuilder()
                    .append("could not substring url = ").append(url).toString());
        } catch (IllegalArgumentException e) {
            Crashlytics.logException(e);
        }
        AMDSendEventBroadcast broadcastObject =
                new AMDSendEventBroadcast();
        // An empty token marks failure, since the broadcast flag is val.length() > 0.
        String val = "";
        // the token is the last path segment of the final (redirected) url
        if (res != null) {
            val = res.getUrl().substring(res.getUrl().lastIndexOf("/") + 1);
        }
        broadcastObject.sendCreateItemBroadcast("com.allavo.action.GET_EVENT_TOKEN",
                val, val.length() > 0
        );
    }

    /**
     * Starts this service to perform action Create Event with the given parameters. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionCreateEvent(AMDPendingCreateEventItem entity) {
        // Uses the application context and attaches no event id; the created event is reported
        // back only through its opt-in token.
        Intent intent = new Intent(AMDApplication.mApplicationContext,
                AMDNetworkEventOperationsService.class);
        intent.setAction(ACTION_CREATE_EVENT);
        intent.putExtra(ENTITY, entity);
        AMDApplication.mApplicationContext.startService(intent);
    }

    public static void startActionEditEvent(AMDPendingEditEventItem entity,
                                            final String eventId) {
        Intent intent = new Intent(AMDApplication.mApplicationContext,
                AMDNetworkEventOperationsService.class);
        intent.setAction(ACTION_EDIT_EVENT);
        intent.putExtra(ENTITY, entity);
        // This starter and the two event-log starters call setIntentEventId; the create, sticker,
        // all-events and token starters do not.
        setIntentEventId(eventId, intent);
        AMDApplication.mApplicationContext.startService(intent);

    }

    public static void startActionGetAllStickers(Context context) {
        Intent intent = new Intent(context,
                AMDNetworkEventOperationsService.class);
        intent.setAction(ACTION_GET_ALL_STICKER_PACKS);
        context.startService(intent);
    }

    public static void startActionGetNewerUpdates(Context context,
                                                  String eventId,
                                                  String param,
                                                  boolean isBruteNotify) {
        Intent intent = new Intent(context,
                AMDNetworkEventOperationsService.class);
        intent.setAction(ACTION_GET_NEW_UPDATES);
        setIntentEventId(eventId, intent);
        // A null param requests the main log. A non-null param runs only while it matches the
        // newest saved hashtag param, both when this intent is handled and after its request
        // returns.
        intent.putExtra(PARAM, param);
        // Forwarded to applyEventLogData as its notify-on-zero-results flag.
        intent.putExtra(IS_BRUTE_NOTIFY, isBruteNotify);

        context.startService(intent);
    }

    public static void startActionGetEarlierUpdates(Context context,
                                                    String eventId,
                                                    String param) {
        Intent intent = new Intent(context,
                AMDNetworkEventOperationsService.class);
        intent.setAction(ACTION_GET_EARLIER_UPDATES);
        setIntentEventId(eventId, intent);
        intent.putExtra(PARAM, param);
        context.startService(intent);
    }

    public static void startActionGetAllEvents(Context context) {
        Intent intent = new Intent(context,
                AMDNetworkEventOperationsService.class);
        intent.setAction(ACTION_GET_ALL_EVENTS);
        context.startService(intent);
    }

    public static void startActionGetEventTokenFromUrl(Context context, String url) {
        Intent intent = new Intent(context,
                AMDNetworkEventOperationsService.class);
        intent.setAction(ACTION_GET_EVENT_TOKEN);
        // Read back in onHandleIntent under this same key.
        intent.putExtra("BROADCAST_DATA", url);
        context.startService(intent);
    }

    /**
     * These action strings must match the switch cases in onHandleIntent; the private ones can
     * only be enqueued through the starters in this class.
     */
    private static final String ACTION_GET_ALL_STICKER_PACKS =
            "com.allavo.services.action.GET_ALL_STICKER_PACKS";
    public static final String ACTION_CREATE_EVENT =
            "com.allavo.services.ACTION_CREATE_EVENT";
    private static final String ACTION_EDIT_EVENT =
            "com.allavo.services.ACTION_EDIT_EVENT";
    private static final String ACTION_GET_NEW_UPDATES =
            "com.allavo.services.action.GET_NEW_UPDATES";
    /**
     * Extra key holding the Parcelable pending create or edit item.
     */
    public static final String ENTITY = "entity";

    /**
     * Extra key for the hashtag param; a missing extra reads back as null, meaning the main log.
     */
    public static final String PARAM = "param";
    private static final String ACTION_GET_EARLIER_UPDATES =
            "com.allavo.services.action.GET_EARLIER_UPDATES";
    public static final String ACTION_GET_EVENT_TOKEN = "action_get_event_token";
    public static final String NEXT = "next";
    public static final String IS_BRUTE_NOTIFY = "is_brute_notify";
    public static final String ACTION_GET_ALL_EVENTS =
            "com.allavo.services.ACTION_GET_ALL_EVENTS";

}
