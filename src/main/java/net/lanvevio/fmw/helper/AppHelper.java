package net.lanvevio.fmw.helper;

import android.app.Activity;

/**
 * Started once per process by the first MenuActivity and stopped when the user comes back from
 * CompleteActivity. The code names no work for it beyond these two calls.
 */
public class AppHelper {

    public void init(Activity activity) {
    }

    public void stop() {
    }
}
