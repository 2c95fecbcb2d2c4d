/*
 * Tests the settings screen's account unlink and logout. A guest shows the device id as user id;
 * after sign-in, unlink asks for confirmation, signs out and leaves the next sign-in with the same
 * account on a different user id. Logout clears the token at once, and a token saved before logout
 * is then refused by the server, which finishes settings. assertSignedOut holds the signed-out
 * state every step checks: only the login button showing, the not-logged-in status and an empty
 * stored token.
 */
package net.lanvevio.fmw;

import static net.lanvevio.fmw.LoginJobsTest.openSettings;
import static net.lanvevio.fmw.LoginJobsTest.settle;
import static net.lanvevio.fmw.LoginJobsTest.signIn;
import static net.lanvevio.fmw.LoginJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import java.util.UUID;

import net.lanvevio.fmw.storage.UserPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class SettingJobsTest extends AppTest {

    static void assertSignedOut(SettingActivity settings) {
        assertEquals(View.VISIBLE, settings.findViewById(R.id.button_login_total).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.buttonLogout).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.buttonRelease).getVisibility());
        assertEquals("ログインしていません", text(settings, R.id.textView_loginStatus));
        assertEquals("", UserPrefs.getAccessToken(settings));
    }

    @Test
    public void unlinksAndLogsOut() {
        Context context = RuntimeEnvironment.getApplication();
        String sub = "g-" + UUID.randomUUID();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The device id arrives after start, so settings is opened only once it is stored.
        waitUntil(() -> !UserPrefs.getDeviceId(context).isEmpty());
        SettingActivity guest = openSettings(main);
        waitUntil(() -> text(guest, R.id.textView_uid).equals("ユーザID：" + UserPrefs.getDeviceId(context)));
        assertSignedOut(guest);

        main = signIn(main, sub, "dave@example.com", "Dave");
        SettingActivity settings = openSettings(main);
        waitUntil(() -> text(settings, R.id.textView_loginUserName).equals("Dave"));
        // The user id shown before unlinking, compared with the one after signing in again.
        String uid = text(settings, R.id.textView_uid);
        settings.findViewById(R.id.buttonRelease).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("予備連携アカウントがないため、今のアラートリストにアクセスできなくなるかもしれませんが、連携解除しますか？",
                shadowOf(confirm).getMessage().toString());
        // Confirming unlinks and then logs out; the logout toast comes last, so showedToast below
        // searches all toasts for the unlink message.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "ログアウトしました".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowToast.showedToast("アカウント連携を解除しました。"));
        assertSignedOut(settings);

        main = signIn(main, sub, "dave@example.com", "Dave");
        SettingActivity again = openSettings(main);
        waitUntil(() -> text(again, R.id.textView_loginUserName).equals("Dave"));
        // The same account signs in to a new user id, since unlinking detached it from the old
        // one.
        assertNotEquals(uid, text(again, R.id.textView_uid));
        String token = UserPrefs.getAccessToken(context);
        int expire = UserPrefs.getAccessTokenExpire(context);
        again.findViewById(R.id.buttonLogout).performClick();
        // Checked without waiting: the logout toast appears during the click itself.
        assertEquals("ログアウトしました", ShadowToast.getTextOfLatestToast());
        assertSignedOut(again);
        settle();
        // Each logout (after the unlink, and this one) registered the push token again.
        assertEquals(2, ShadowLog.getLogsForTag("SettingActivity").stream().filter(l -> l.msg.equals("success to register token.")).count());
        // The server no longer takes the old token.
        UserPrefs.saveAccessToken(token, context);
        // Token and expiry are restored together, as they were before logout, so what changes is
        // only the server's answer to the old token.
        UserPrefs.saveAccessTokenExpire(expire, context);
        SettingActivity stale = openSettings(main);
        // Settings finishes when the server refuses the token.
        waitUntil(stale::isFinishing);
        settle();
    }
}
