/*
 * Process-wide startup: onCreate runs the shared Volley initialization, then sets the
 * alert_count_on Firebase Analytics user property from a constant, before any activity starts.
 */
package net.lanvevio.fmw;

import android.app.Application;

import com.google.firebase.analytics.FirebaseAnalytics;

import net.lanvevio.fmw.cache.VolleyInitializer;
import net.lanvevio.fmw.storage.AnalyticsConstants;

public class MyApplication extends Application {

    private void initialize() {
        VolleyInitializer.initialize(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.initialize();
        FirebaseAnalytics.getInstance(this).setUserProperty("alert_count_on", AnalyticsConstants.ALERT_COUNT_ON);
    }
}
