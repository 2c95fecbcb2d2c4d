/*
 * Drives Google sign-in end to end through Robolectric, from the home screen's my-page through
 * settings and the login screen and back home. The helpers chain together: openSettings picks the
 * my-page tab and clicks its login link, and next takes the intent an activity last started and
 * builds that activity from it. signInWithGoogle agrees to the terms and answers the sign-in
 * request with a hand-built ID token. The first test signs in, adds a spare account and checks
 * that both share one user ID. The second checks that a cancelled result and a refused spare
 * sign-in both leave the login screen open with no access token stored.
 */
package net.lanvevio.fmw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Date;
import java.util.UUID;

import net.lanvevio.fmw.storage.UserPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginJobsTest extends AppTest {

    /** Follows the app's own navigation: starts the activity the given one started last. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each start can be followed
        // once; if nothing was started it gives null and the next line throws NullPointerException
        // instead of failing an assertion.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Comparing class names makes a wrong destination fail with a readable message before any
        // activity is built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the app's own intent lets its extras reach the new activity; setup() takes
        // it through its lifecycle up to resumed and visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** From the home screen's my-page: the "login" link, which opens the settings screen. */
    static SettingActivity openSettings(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_mypage);
        // The tab is selected first so the click follows the user's path; the click is expected to
        // start SettingActivity.
        main.findViewById(R.id.layoutGotoLogin).performClick();
        return next(main, SettingActivity.class);
    }

    static String text(Activity activity, int id) {
        // The cast is unchecked: an id that is not a TextView throws ClassCastException, and a
        // missing id throws NullPointerException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Agrees to the terms, taps sign-in and hands back what Google's sign-in would: an account with an ID token (a JWT). */
    static void signInWithGoogle(LoginActivity login, String sub, String email, String name) {
        // Agreeing to the terms is what makes the sign-in button visible; the first test checks
        // that it starts out INVISIBLE.
        login.findViewById(R.id.btnAgreeTerms).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.buttonLogin).getVisibility());
        login.findViewById(R.id.buttonLogin).performClick();
        // The sign-in request is captured so the faked result can be answered to that same
        // request, and no real sign-in screen runs.
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        // When sub is null the claims and the token are still built, but they are never sent.
        String claims = "{\"sub\":\"" + sub + "\",\"email\":\"" + email + "\",\"name\":\"" + name + "\"}";
        // The token has three dot-separated parts, and only the middle one carries data: URL-safe
        // Base64 with no padding or line breaks, as JWT payloads use. The outer "h" and "s" only
        // fill the header and signature slots, so the reader has to take the claims from the
        // middle part.
        String idToken = "h." + Base64.encodeToString(claims.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".s";
        // A null sub stands for a cancelled sign-in: no account extras, answered with
        // RESULT_CANCELED.
        Intent account = sub == null ? null : new Intent().putExtra("email", email).putExtra("id", sub).putExtra("idToken", idToken);
        shadowOf(login).receiveResult(request.intent, sub == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, account);
    }

    /** Signs in from the home screen through settings and the login screen; gives the home screen the app returns to. */
    static MainActivity signIn(MainActivity main, String sub, String email, String name) {
        SettingActivity settings = openSettings(main);
        settings.findViewById(R.id.button_login_total).performClick();
        LoginActivity login = next(settings, LoginActivity.class);
        signInWithGoogle(login, sub, email, name);
        // A successful sign-in is expected to finish the login screen and start the home screen,
        // which next then picks up.
        waitUntil(login::isFinishing);
        return next(login, MainActivity.class);
    }

    @Test
    public void signsInWithGoogleFromSettingsAndAddsASpareAccount() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingActivity settings = openSettings(main);
        // A signed-out user sees the login button in settings.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.button_login_total).getVisibility());
        settings.findViewById(R.id.button_login_total).performClick();
        LoginActivity login = next(settings, LoginActivity.class);

        assertEquals(View.INVISIBLE, login.findViewById(R.id.buttonLogin).getVisibility());
        login.findViewById(R.id.btnOpenTerms).performClick();
        // Opening the terms starts an external VIEW intent; only the URL prefix is compared, so
        // the value after t= is left unchecked.
        Intent terms = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertTrue(terms.getDataString().startsWith("https://app-site.example/terms/?ver=1&t="));
        // A random sub makes each run sign in as a new identity.
        signInWithGoogle(login, "g-" + UUID.randomUUID(), "alice@example.com", "Alice");
        waitUntil(login::isFinishing);
        assertTrue(UserPrefs.isAccessTokenValid(login));
        // The expiry is stored in seconds, so it is compared with the current milliseconds divided
        // by 1000.
        assertTrue(UserPrefs.getAccessTokenExpire(login) > new Date().getTime() / 1000);

        SettingActivity alice = openSettings(next(login, MainActivity.class));
        // The user's name fills in asynchronously, so the other fields are read only after it
        // appears.
        waitUntil(() -> text(alice, R.id.textView_loginUserName).equals("Alice"));
        assertEquals("ログインサービス：Google", text(alice, R.id.textView_loginServiceName));
        assertEquals("メールアドレス：alice@example.com", text(alice, R.id.textView_loginEmail));
        assertTrue(text(alice, R.id.textView_otherAccountInfo).endsWith("なし"));
        // The first account's user ID is kept so it can be compared once the spare account is
        // added.
        String uid = text(alice, R.id.textView_uid);

        // Adding an account opens the login screen again, this time for a spare account.
        alice.findViewById(R.id.buttonAddAccount).performClick();
        LoginActivity spare = next(alice, LoginActivity.class);
        signInWithGoogle(spare, "g-" + UUID.randomUUID(), "bob@example.com", "Bob");
        waitUntil(spare::isFinishing);
        SettingActivity bob = openSettings(next(spare, MainActivity.class));
        waitUntil(() -> text(bob, R.id.textView_loginUserName).equals("Bob"));
        // The spare account is bound to the same user ID, and the first account is now listed
        // under it as a spare.
        assertEquals(uid, text(bob, R.id.textView_uid));
        assertEquals("同じユーザIDに紐づく予備連携アカウント：\n・Google alice@example.com\n", text(bob, R.id.textView_otherAccountInfo));
        bob.findViewById(R.id.buttonRelease).performClick(); // with a spare, unlinking is asked more lightly
        // Idling the main looper lets the confirmation dialog show before its message is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("アカウント連携を解除しますか？ 予備連携アカウントでログインすれば今のアラートリストにアクセスできます。",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void staysOnTheLoginScreenWhenSignInFails() {
        // Started directly with the spare-account extra and without the settings path, so no user
        // is signed in.
        Intent asSpare = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("net.lanvevio.fmw.EXTRA_AS_SPARE_ACCOUNT", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asSpare).setup().get();
        // A null sub answers with RESULT_CANCELED; the failure toast appears at once, with no
        // wait.
        signInWithGoogle(login, null, null, null);
        assertEquals("ログインに失敗しました", ShadowToast.getTextOfLatestToast());

        // A spare account needs a signed-in user: the server refuses it with an errorMessage.
        signInWithGoogle(login, "g-" + UUID.randomUUID(), "erin@example.com", "Erin");
        waitUntil(() -> "ログインしていません。".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal nothing is saved: the screen stays open and the access token reads as
        // an empty string.
        assertFalse(login.isFinishing());
        assertEquals("", UserPrefs.getAccessToken(login));
    }
}
