/*
 * Checks that an opt-in after the server has expired the guest's token refreshes the session
 * instead of making a new guest. After a first opt-in the user count and token are recorded, and
 * expireTokens invalidates tokens on the backend. A second opt-in must still store the second
 * event locally. An equal user count shows that no guest was created, and a different token shows
 * the old one was replaced.
 */
package com.allavo.ui.entrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.allavo.Host;
import com.allavo.enums.EnterEventSourceEnum;
import com.allavo.oauthmodule.AMDOAuthManager;
import com.allavo.provider.AMDContract;
import com.allavo.service.AMDEventOptInService;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 39, the guest session that opting in rests on: an expired token is refreshed, not replaced by a new guest. */
@RunWith(RobolectricTestRunner.class)
public class AMDSessionTest {

    @Test
    public void anOptInAfterTheServerExpiredTheTokenRefreshesIt() throws Exception {
        JsonObject first = Host.hostEvent("First", "2030-03-01 18:00");
        JsonObject second = Host.hostEvent("Second", "2030-04-01 18:00");
        AMDJoinEventTest.launcher();
        AMDEventOptInService.startOptIn(Host.app(), first.get("opt_in_token").getAsString(), EnterEventSourceEnum.LINK);
        Host.settle();
        // Counted after the first opt-in has settled, so the guest it created is already included.
        int users = Host.backend().users().size();
        String expired = new AMDOAuthManager().getToken();
        Host.backend().expireTokens();
        AMDEventOptInService.startOptIn(Host.app(), second.get("opt_in_token").getAsString(), EnterEventSourceEnum.LINK);
        Host.settle();
        try (Cursor c = Host.app().getContentResolver().query(AMDContract.Events.buildEventTokenUri(second.get("opt_in_token").getAsString()), null, null, null, null)) {
            assertTrue(c.moveToFirst());
        }
        assertEquals(users, Host.backend().users().size());
        assertNotEquals(expired, new AMDOAuthManager().getToken()); // POST /oauth gave a new one
    }
}
