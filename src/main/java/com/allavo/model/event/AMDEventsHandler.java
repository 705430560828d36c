/*
 * Turns server event entities into insert or update operations on the events table, one per
 * entity, appended to the caller's list. Each operation targets the events URI marked as coming
 * from the sync adapter, and updates select the existing row by id. Next to the string dates it
 * stores start_at_int and end_at_int as epoch milliseconds parsed in the event's own timezone,
 * which AMDEventHelper later uses for range queries. Content channels are stored as JSON and
 * permissions as a comma-terminated list, both read back by AMDEventHelper.
 */
package com.allavo.model.event;

import android.content.ContentProviderOperation;
import android.net.Uri;

import com.allavo.provider.AMDContract;
import com.allavo.server.model.content.channels.AMDContentChannelRestItem;
import com.allavo.server.model.event.AMDEventRestEntity;
import com.allavo.server.model.eventlog.AMDHrefLinkEntity;
import com.allavo.util.AMDLogger;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

public class AMDEventsHandler extends  AMDBaseEventHandler<AMDEventRestEntity> {
    private static final String TAG = AMDLogger.makeLogTag(AMDEventsHandler.class);

    public AMDEventsHandler(boolean isUpdate) {
        super(isUpdate);
    }

    @Override
    public void makeContentProviderOperations(List<ContentProviderOperation> list, List<AMDEventRestEntity> eventEntities)  {
        Gson gson = null;
        for (AMDEventRestEntity event : eventEntities) {
            // Each entity has its own try, so a failing entity is reported to Crashlytics and
            // skipped while the rest still produce operations.
            try {
                Uri uri = AMDContract.Events.CONTENT_URI;
                uri = AMDContract.addCallerIsSyncAdapterParameter(uri);

                event.entityCheck();
                ContentProviderOperation.Builder builder;
                if(isUpdate()){
                    builder = ContentProviderOperation.newUpdate(uri);
                    builder.withSelection(
                            "id" +
                                    "= ? ",new String[]{event.id});
                } else{
                    builder = ContentProviderOperation.newInsert(uri);

                }

                builder.withValue("id", event.id);
                builder.withValue("opt_in_token", event.opt_in_token);
                builder.withValue("title", event.title);
                // Optional values are set only when present, so on an update a null description or
                // cover photo leaves the stored columns unchanged.
                if(event.description != null)
                    builder.withValue("description", event.description);
                if(event.cover_photo != null){
                    String val =event.cover_photo.original;
                    builder.withValue("original", val);
                    builder.withValue("is_placeholder", event.cover_photo.is_placeholder?1:0);
                }
                builder.withValue("plan_id", event.plan_id);
                builder.withValue("design_id", event.design_id);
                builder.withValue("start_at", event.start_at);
                
                // Dates arrive as "yyyy-MM-dd HH:mm" wall-clock strings; parsing them in the
                // event's timezone yields the absolute instant. A string that fails to parse
                // leaves the matching _int column unset while the rest of the row is still
                // written.
                SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                isoFormat.setTimeZone(TimeZone.getTimeZone(event.timezone));
                try {
                    builder.withValue("start_at_int", isoFormat.parse(event.start_at).getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                builder.withValue("end_at", event.end_at);

                try {
                    builder.withValue("end_at_int", isoFormat.parse(event.end_at).getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }


                builder.withValue("timezone", event.timezone);
                builder.withValue("short_url", event.short_url);
                builder.withValue("creator_id", event.creator_id);
                // The QR link comes from the entity's links under "qrCode"; any exception thrown
                // by this lookup drops the whole event through the outer catch.
                builder.withValue("qr_url", ((AMDHrefLinkEntity) event.getLinks().get("qrCode")).getHref());
                builder.withValue("polling_delay", event.polling_delay);
                if(event.getContentChannels() != null){
                    // Gson is created once per call, on the first event that has content channels,
                    // and reused for later events in the same list.
                    if(gson == null ){
                        GsonBuilder b = new GsonBuilder();
                        gson = b.create();
                    }
                    String val = gson.toJson(event.getContentChannels(), AMDContentChannelRestItem[].class);
                    builder.withValue("content_channels", val);
                }
                // Each permission is followed by a comma, so ["read", "write"] is stored as
                // "read,write," and a null array as an empty string.
                StringBuilder permissionsBuilder = new StringBuilder();
                if(event.permissions != null){
                    for(String permission: event.permissions){
                        permissionsBuilder.append(permission);
                        permissionsBuilder.append(",");
                    }
                }
                builder.withValue("permissions",permissionsBuilder.toString());
                list.add(builder.build());
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

    }

   
}
