/*
 * Exercises the app's content provider only through ContentResolver. It checks a batch insert read
 * back through the live-feed URI, the upgrade of a database file left at an older version, upsert
 * by id, soft-deleted photos leaving the feed, and the base URI wiping everything. Every test
 * starts from an empty provider.
 */
package com.allavo.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.allavo.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AMDProviderTest {

    @After
    public void endProcess() throws Exception {
        // Clears Robolectric's sandboxes so the next test runs in a new one, where the provider's
        // statics and database start over as in a new process.
        Host.endProcess();
    }

    @Test
    public void batchWrittenFeedReadsBackNewestFirstWithTheUserJoined() throws Exception {
        // One event, one user and two photos, both created by that user in that event, go in as a
        // single batch.
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(AMDContract.Events.CONTENT_URI)
                .withValue("id", "e1").withValue("opt_in_token", "t1").withValue("title", "Party").build());
        ops.add(ContentProviderOperation.newInsert(AMDContract.Users.CONTENT_URI)
                .withValue("id", "u1").withValue("name", "Dana").build());
        // For i = 1 and 2 this makes p1 with created_at 1000 and p2 with created_at 2000.
        // Newest-first order must therefore return p2 before p1.
        for (int i = 1; i <= 2; i++) {
            ops.add(ContentProviderOperation.newInsert(AMDContract.Photos.CONTENT_URI)
                    .withValue("id", "p" + i).withValue("caption", "photo " + i).withValue("creator", "u1")
                    .withValue("created_at", 1000L * i).withValue("event_id", "e1").withValue("soft_deleted", 0).build());
        }
        ContentResolver resolver = Host.app().getContentResolver();
        resolver.applyBatch(AMDContract.CONTENT_AUTHORITY, ops);

        // The feed URI carries both the event id and the user id, so the query is scoped to that
        // event.
        Uri feed = AMDContract.LiveFeed.buildEventFeedUri("e1", "u1");
        try (Cursor c = resolver.query(feed, null, null, null, AMDContract.LiveFeed.DEFAULT_SORT)) {
            assertEquals(2, c.getCount());
            assertTrue(c.moveToFirst());
            assertEquals("p2", c.getString(c.getColumnIndexOrThrow("id")));
            // The photo's caption comes back under the column "text", and "name" comes from the
            // user row matched by the photo's creator "u1".
            assertEquals("photo 2", c.getString(c.getColumnIndexOrThrow("text")));
            assertEquals("Dana", c.getString(c.getColumnIndexOrThrow("name")));
            assertTrue(c.moveToNext());
            assertEquals("p1", c.getString(c.getColumnIndexOrThrow("id")));
        }
        // An event with no photos gives a cursor with no rows, not null; moveToFirst returns
        // false.
        try (Cursor c = resolver.query(AMDContract.LiveFeed.buildEventFeedUri("e2", "u1"), null, null, null, null)) {
            assertFalse(c.moveToFirst());
        }
        // A path under the provider's authority that it does not know must throw
        // UnsupportedOperationException; fail is reached only if the query returns.
        try {
            resolver.query(Uri.parse("content://com.allavo/nothing_here"), null, null, null, null);
            fail("an unknown uri is refused");
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void aDatabaseFromBeforeVersion12IsBuiltAgainOnUpgrade() throws Exception {
        // The file is written at the path the provider opens, before the first resolver call, so
        // the provider finds this old file and does not create a new one.
        File path = Host.app().getDatabasePath("amd.db");
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        // This old events table has no opt_in_token column.
        old.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, title TEXT)");
        // Version 11 is below 12, so opening runs the upgrade. Storing and reading opt_in_token
        // below only works if the table was built again with that column.
        old.setVersion(11);
        old.close();
        ContentResolver resolver = Host.app().getContentResolver();
        ContentValues event = new ContentValues();
        event.put("id", "e1");
        event.put("opt_in_token", "t1");
        // This first resolver call is what opens, and so upgrades, the database.
        resolver.insert(AMDContract.Events.CONTENT_URI, event);
        try (Cursor c = resolver.query(AMDContract.Events.CONTENT_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("t1", c.getString(c.getColumnIndexOrThrow("opt_in_token")));
        }
    }

    @Test
    public void eventsAreUpsertedByIdSoftDeletedItemsLeaveTheFeedAndTheBaseUriWipesAll() throws Exception {
        ContentResolver resolver = Host.app().getContentResolver();
        ContentValues event = new ContentValues();
        event.put("id", "e1");
        event.put("title", "Before");
        resolver.insert(AMDContract.Events.CONTENT_URI, event);
        // The same id is inserted a second time. The check below expects one row carrying the
        // newer title, not two rows.
        event.put("title", "After");
        resolver.insert(AMDContract.Events.CONTENT_URI, event);
        try (Cursor c = resolver.query(AMDContract.Events.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
            assertTrue(c.moveToFirst());
            assertEquals("After", c.getString(c.getColumnIndexOrThrow("title")));
        }

        ContentValues user = new ContentValues();
        user.put("id", "u1");
        resolver.insert(AMDContract.Users.CONTENT_URI, user);
        ContentValues photo = new ContentValues();
        photo.put("id", "p1");
        photo.put("creator", "u1");
        photo.put("event_id", "e1");
        // The photo has a creator, an event and a user that exist, so soft_deleted = 1 is the only
        // thing that keeps it out of the feed.
        photo.put("soft_deleted", 1);
        resolver.insert(AMDContract.Photos.CONTENT_URI, photo);
        try (Cursor c = resolver.query(AMDContract.LiveFeed.buildEventFeedUri("e1", "u1"), null, null, null, null)) {
            assertEquals(0, c.getCount());
        }

        // A delete on the base URI with no selection. The check reads events back to show that
        // table emptied.
        resolver.delete(AMDContract.BASE_CONTENT_URI, null, null);
        try (Cursor c = resolver.query(AMDContract.Events.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }
}
