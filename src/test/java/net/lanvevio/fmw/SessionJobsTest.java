/*
 * Tests the access token's life across app start and the settings screen, through the tokens and
 * expiry kept in UserPrefs. The first test checks that a device id is stored, that opening
 * settings within 30 days of expiry brings a new token with a later expiry, and that a token the
 * server does not know signs the user out with a toast. The second checks that nothing is
 * refreshed outside that window and that a refused refresh keeps the stored token. Sign-in,
 * opening settings and settling come from LoginJobsTest.
 */
package net.lanvevio.fmw;

import static net.lanvevio.fmw.LoginJobsTest.next;
import static net.lanvevio.fmw.LoginJobsTest.openSettings;
import static net.lanvevio.fmw.LoginJobsTest.settle;
import static net.lanvevio.fmw.LoginJobsTest.signIn;
import static net.lanvevio.fmw.LoginJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import java.util.Date;
import java.util.UUID;

import net.lanvevio.fmw.storage.UserPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SessionJobsTest extends AppTest {
    /**
     * Thirty days in seconds: 30 × 24 × 60 × 60 = 2592000.
     */
    static final int DAYS_30 = 2592000;

    static int now() {
        // Epoch seconds, the unit of the stored token expiry, cut to int.
        return (int) (new Date().getTime() / 1000);
    }

    @Test
    public void storesTheDeviceIdRefreshesTheTokenAndSignsOutOn401() {
        Context context = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> UserPrefs.getDeviceId(context).startsWith("DEV-"));

        main = signIn(main, "g-" + UUID.randomUUID(), "carol@example.com", "Carol");
        String token = UserPrefs.getAccessToken(context);
        // Expiry set 60 seconds inside the 30-day window, so opening settings must refresh: the
        // new expiry passes now + 2592000 and the token changes.
        UserPrefs.saveAccessTokenExpire(now() + DAYS_30 - 60, context);
        SettingActivity settings = openSettings(main);
        waitUntil(() -> !UserPrefs.getAccessToken(context).equals(token));
        assertTrue(UserPrefs.getAccessTokenExpire(context) > now() + DAYS_30);
        waitUntil(() -> text(settings, R.id.textView_loginUserName).equals("Carol"));

        settle();
        // The server answers this token with 401: settings shows the expiry toast, finishes,
        // clears the token and starts MainActivity, which next follows.
        UserPrefs.saveAccessToken("AT-unknown-to-the-server", context);
        SettingActivity expired = openSettings(main);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("ログインの有効期限が切れました。もう一度ログインしてください。", ShadowToast.getTextOfLatestToast());
        assertTrue(expired.isFinishing());
        assertEquals("", UserPrefs.getAccessToken(context));
        SettingActivity signedOut = openSettings(next(expired, MainActivity.class));
        assertEquals(View.VISIBLE, signedOut.findViewById(R.id.button_login_total).getVisibility());
        settle();
    }

    @Test
    public void refreshesOnlyWithin30DaysOfExpiryAndKeepsTheTokenWhenTheRefreshFails() {
        Context context = RuntimeEnvironment.getApplication();
        MainActivity main = signIn(Robolectric.buildActivity(MainActivity.class).setup().get(), "g-" + UUID.randomUUID(), "frank@example.com", "Frank");
        String token = UserPrefs.getAccessToken(context);
        // 60 seconds outside the window, no refresh is made and the token stays the same.
        UserPrefs.saveAccessTokenExpire(now() + DAYS_30 + 60, context);
        SettingActivity settings = openSettings(main);
        waitUntil(() -> text(settings, R.id.textView_loginUserName).equals("Frank"));
        settle();
        assertEquals(token, UserPrefs.getAccessToken(context));

        // Within 30 days, but the server refuses the refresh token: the stored token stays.
        UserPrefs.saveRefreshToken("RT-unknown-to-the-server", context);
        UserPrefs.saveAccessTokenExpire(now() + DAYS_30 - 60, context);
        SettingActivity again = openSettings(main);
        waitUntil(() -> text(again, R.id.textView_loginUserName).equals("Frank"));
        settle();
        assertEquals(token, UserPrefs.getAccessToken(context));
    }
}
