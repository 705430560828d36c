/*
 * Calls the opt-in service directly with a hosted event's token and checks what it produces. Those
 * are a new backend user for the guest, the event row found by its token in the local provider,
 * its stickers, its design and the opened feed. The user count is read after the launcher is up
 * and before the opt-in, so the one extra user belongs to the opt-in alone.
 */
package com.allavo.ui.entrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.allavo.Host;
import com.allavo.enums.EnterEventSourceEnum;
import com.allavo.mngrs.ThemeMngr;
import com.allavo.provider.AMDContract;
import com.allavo.service.AMDEventOptInService;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 9: opting into an event by its token. */
@RunWith(RobolectricTestRunner.class)
public class AMDOptInTest {

    @Test
    public void optInByTokenMakesTheGuestAndStoresTheEventWithItsDesign() throws Exception {
        JsonObject event = Host.hostEvent("Garden party", "2030-05-01 18:00");
        AMDJoinEventTest.launcher();
        int users = Host.backend().users().size();
        AMDEventOptInService.startOptIn(Host.app(), event.get("opt_in_token").getAsString(), EnterEventSourceEnum.LINK);
        Host.settle();
        assertEquals(users + 1, Host.backend().users().size());
        try (Cursor c = Host.app().getContentResolver().query(AMDContract.Events.buildEventTokenUri(event.get("opt_in_token").getAsString()), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Garden party", c.getString(c.getColumnIndexOrThrow("title")));
        }
        // Stickers are keyed by event id rather than token, so the id from the backend record is
        // used.
        try (Cursor c = Host.app().getContentResolver().query(AMDContract.StickersOfEvent.buildStickerOfEventUri(event.get("id").getAsString()), null, null, null, null)) {
            assertTrue(c.getCount() > 0);
        }
        assertTrue(ThemeMngr.isDesignExist("red"));
        AMDJoinEventTest.assertFeedOf(event, Host.next());
    }
}
