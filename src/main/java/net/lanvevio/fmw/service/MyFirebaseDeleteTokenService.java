/*
 * An IntentService that deletes the app's Firebase instance ID on its worker thread, once for each
 * intent it handles. An IOException is logged and swallowed, so the sender learns nothing of a
 * failure.
 */
package net.lanvevio.fmw.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

/**
 * Firebase の Instance ID を削除する Service
 */
public class MyFirebaseDeleteTokenService extends IntentService {

    public static final String TAG = MyFirebaseDeleteTokenService.class.getSimpleName();

    public MyFirebaseDeleteTokenService() {
        // IntentService uses this name for its worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            FirebaseInstanceId.getInstance().deleteInstanceId();

        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }
    }
}
