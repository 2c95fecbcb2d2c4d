/*
 * Checks when the rate dialog appears on the home and menu screens by rewriting the "rate_dialog"
 * preferences: install_date and launch_times. age moves the install date back by a number of days
 * from the date the first launch stored, and sets the launch count; start builds an activity and
 * returns the dialog if one is showing. The counts are set one below each threshold because the
 * launch in start is expected to add itself, so 49 stored plus this launch makes 50.
 */
package net.lanvevio.fmw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class RateJobsTest extends AppTest {
    /**
     * Caches the first stored install date, so each age call counts its days from that same base
     * rather than adding them up.
     */
    long installed;
    Activity activity;

    /** Moves the install date the first launch stored back by days, with launches counted so far. */
    void age(int days, int launches) {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("rate_dialog", Context.MODE_PRIVATE);
        installed = installed == 0 ? prefs.getLong("install_date", 0) : installed;
        // commit writes synchronously, so the next activity reads the new values.
        prefs.edit().putLong("install_date", installed - TimeUnit.DAYS.toMillis(days)).putInt("launch_times", launches).commit();
    }

    /** Starts the activity; gives the rate dialog if it is shown. */
    AlertDialog start(Class<? extends Activity> type) {
        activity = Robolectric.buildActivity(type).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Checking isShowing keeps an earlier dialog that was already dismissed from being
        // returned again.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling lets the button's handler run before the test moves on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeAsksForARatingAfter30DaysAnd50Launches() {
        assertNull(start(MainActivity.class));
        // 29 days is one day short of the threshold.
        age(29, 49);
        assertNull(start(MainActivity.class));
        // With 48 stored, this launch brings the count to 49, one short of 50.
        age(30, 48);
        assertNull(start(MainActivity.class));
        age(30, 49);
        AlertDialog dialog = start(MainActivity.class);
        assertEquals("アプリの評価", shadowOf(dialog).getTitle().toString());
        click(dialog, AlertDialog.BUTTON_NEUTRAL); // later: both counts start again
        assertNull(start(MainActivity.class));
        age(30, 49);
        click(start(MainActivity.class), AlertDialog.BUTTON_NEGATIVE); // no: never again
        age(30, 49);
        assertNull(start(MainActivity.class));
    }

    @Test
    public void menuAsksAfter7DaysAnd20LaunchesAndYesOpensTheStore() {
        // The menu has its own thresholds: 6 days and 19 launches still show nothing.
        assertNull(start(MenuActivity.class));
        age(6, 19);
        assertNull(start(MenuActivity.class));
        age(7, 19);
        // The positive button opens the app's store page.
        click(start(MenuActivity.class), AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=net.lanvevio.fmw", store.getDataString());
        // After a yes, the dialog never comes back, even when both thresholds are met again.
        age(7, 19);
        assertNull(start(MenuActivity.class));
    }
}
