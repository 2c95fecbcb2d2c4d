/*
 * Exercises the notification-check screen opened from the home screen. Once a device token has
 * been registered through the token service, both check buttons ask the server, come back enabled
 * and raise no toast. With no token the screen answers at once, and a token that was only saved
 * locally gets the server's reply that no destination is registered. startApp, follow, offMain,
 * server and waitUntil come from the static import of TimelineTestSupport.
 */
package net.lanvevio.fmw;

import static net.lanvevio.fmw.TimelineTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.UUID;

import net.lanvevio.fmw.service.MyFirebaseInstanceIDService;
import net.lanvevio.fmw.storage.UserPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class NotificationCheckJobsTest extends AppTest {
    /** The screen's own words for a missing token. */
    private static final String NO_TOKEN = "\u30c7\u30d0\u30a4\u30b9\u30c8\u30fc\u30af\u30f3\u304c\u306a\u3044\u305f\u3081\u901a\u77e5\u3092\u53d7\u3051\u53d6\u308c\u307e\u305b\u3093\u3002\u30a2\u30d7\u30ea\u3092\u518d\u8d77\u52d5\u3057\u3066\u304f\u3060\u3055\u3044\u3002";

    private static NotificationCheckActivity open(MainActivity main) {
        main.findViewById(R.id.layoutCheckNotification).performClick();
        return follow(main, NotificationCheckActivity.class);
    }

    @Test
    public void thisDeviceAndAllDevicesAskTheServerToCheckTheStoredToken() throws Exception {
        MainActivity main = startApp();
        String token = "token-" + UUID.randomUUID();
        MyFirebaseInstanceIDService ids = Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get();
        // onNewToken is called through offMain rather than directly on the test's thread.
        offMain(() -> ids.onNewToken(token));
        // The server's deviceTokens record shows the token followed by "=" once registration has
        // landed, and only then is the screen opened.
        waitUntil(() -> server("deviceTokens").contains(token + "="));

        NotificationCheckActivity check = open(main);
        // Each button must come back enabled before the next one is clicked, so the two requests
        // never overlap.
        for (int id : new int[]{R.id.button_check, R.id.button_check_all_device}) {
            View button = check.findViewById(id);
            button.performClick();
            assertFalse(button.isEnabled()); // asking; unlocked by the answer
            waitUntil(button::isEnabled);
        }
        assertNull(ShadowToast.getLatestToast()); // the server has the token: nothing to report
    }

    @Test
    public void withoutATokenTheScreenSaysSoAndAnUnregisteredTokenGetsTheServersAnswer() {
        MainActivity main = startApp();
        NotificationCheckActivity check = open(main);
        // With no stored token the toast appears without a wait, and the button is never disabled.
        check.findViewById(R.id.button_check_all_device).performClick();
        assertEquals(NO_TOKEN, ShadowToast.getTextOfLatestToast());
        assertTrue(check.findViewById(R.id.button_check_all_device).isEnabled());

        UserPrefs.saveDeviceToken("token-" + UUID.randomUUID(), main); // kept, but its registration never reached the server
        check.findViewById(R.id.button_check).performClick();
        // This message comes from the server, so it is awaited rather than read at once.
        waitUntil(() -> "通知先が登録されていません。".equals(ShadowToast.getTextOfLatestToast()));
    }
}
