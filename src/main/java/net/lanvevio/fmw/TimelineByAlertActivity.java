/*
 * Runs TimelineActivity's timeline screen unchanged and, once the parent's onCreate() has built
 * it, reports it to Firebase Analytics under the screen name TimelineByAlertActivity.
 */
package net.lanvevio.fmw;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class TimelineByAlertActivity extends TimelineActivity {

    private static String screenName = "TimelineByAlertActivity";

    private FirebaseAnalytics analytics;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(this);
        analytics.setCurrentScreen(this, screenName, null);
    }
}
