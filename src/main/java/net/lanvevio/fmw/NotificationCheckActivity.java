/*
 * Lets the user ask the server, through DeviceTokenCheckLoader, to check the device token stored
 * in UserPrefs. Two buttons start the same request and differ only in which button is disabled and
 * in the last argument to load: false for button_check, true for button_check_all_device. Each
 * request needs a non-empty token and keeps its button disabled until onResult arrives. It stays
 * silent on status "200" and otherwise toasts either a fixed message for a null result or the
 * server's errorMessage.
 */
package net.lanvevio.fmw;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import net.lanvevio.fmw.api.AsyncJsonLoader;
import net.lanvevio.fmw.api.DeviceTokenCheckLoader;
import net.lanvevio.fmw.storage.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationCheckActivity extends AppCompatActivity implements View.OnClickListener {
    private static String TAG = "NotificationCheckActivity";

    private Button checkButton;
    private Button checkAllDevicesButton;

    /**
     * A null or empty token shows a fixed toast and returns false, so neither request is sent
     * without a token.
     */
    private boolean hasDeviceToken() {
        String deviceToken = UserPrefs.getDeviceToken(this);
        if (TextUtils.isEmpty(deviceToken)) {
            Toast.makeText(this, "\u30c7\u30d0\u30a4\u30b9\u30c8\u30fc\u30af\u30f3\u304c\u306a\u3044\u305f\u3081\u901a\u77e5\u3092\u53d7\u3051\u53d6\u308c\u307e\u305b\u3093\u3002\u30a2\u30d7\u30ea\u3092\u518d\u8d77\u52d5\u3057\u3066\u304f\u3060\u3055\u3044\u3002", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private void checkNotification() {
        if (!hasDeviceToken()) {
            return;
        }
        // Disabling the button stops a second tap from sending another request while this one is
        // pending.
        this.checkButton.setEnabled(false);
        DeviceTokenCheckLoader loader = new DeviceTokenCheckLoader(new AsyncJsonLoader.Callback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int percentage) {

            }

            @Override
            public void onResult(JSONObject result) {
                // Re-enabled before any check, so the button comes back on the null, error-status
                // and JSONException paths alike.
                NotificationCheckActivity.this.checkButton.setEnabled(true);
                if (result == null) {
                    Log.w(TAG, "result is null");
                    Toast.makeText(NotificationCheckActivity.this, "\u901a\u4fe1\u30a8\u30e9\u30fc\u3082\u3057\u304f\u306f\u30b5\u30fc\u30d0\u3067\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002", Toast.LENGTH_LONG).show();
                    return;
                }
                Log.d("result", result.toString());
                try {
                    // Only the string "200" is silent; any other status toasts errorMessage, and a
                    // missing status or errorMessage key throws the JSONException caught below,
                    // which is only printed.
                    if ("200".equals(result.getString("status"))) {
                        return;
                    }
                    Toast.makeText(NotificationCheckActivity.this, result.getString("errorMessage"), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void cancel() {

            }
        });
        // The token is read from UserPrefs again, because hasDeviceToken returned only a boolean.
        loader.load(this, this, UserPrefs.getDeviceToken(this), false);
    }

    private void checkAllDevices() {
        if (!hasDeviceToken()) {
            return;
        }
        this.checkAllDevicesButton.setEnabled(false);
        DeviceTokenCheckLoader loader = new DeviceTokenCheckLoader(new AsyncJsonLoader.Callback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int percentage) {

            }

            @Override
            public void onResult(JSONObject result) {
                // Mirrors checkNotification's handling, but restores checkAllDevicesButton
                // instead.
                NotificationCheckActivity.this.checkAllDevicesButton.setEnabled(true);
                if (result == null) {
                    Log.w(TAG, "result is null");
                    Toast.makeText(NotificationCheckActivity.this, "\u901a\u4fe1\u30a8\u30e9\u30fc\u3082\u3057\u304f\u306f\u30b5\u30fc\u30d0\u3067\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002", Toast.LENGTH_LONG).show();
                    return;
                }
                Log.d("result", result.toString());
                try {
                    if ("200".equals(result.getString("status"))) {
                        return;
                    }
                    Toast.makeText(NotificationCheckActivity.this, result.getString("errorMessage"), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void cancel() {

            }
        });
        // Same request as in checkNotification, except that true is passed as the last argument.
        loader.load(this, this, UserPrefs.getDeviceToken(this), true);
    }

    /**
     * Both buttons share this listener and are told apart by view id; clicks from any other view
     * do nothing.
     */
    @Override
    public void onClick(View view) {
        Log.d(TAG, "onClick");
        if (view.getId() == R.id.button_check) {
            checkNotification();
        } else if (view.getId() == R.id.button_check_all_device) {
            checkAllDevices();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_check);
        // Both fields are read later by the request methods and their callbacks to toggle the
        // enabled state, so they are assigned here before any click can arrive.
        this.checkButton = (Button) findViewById(R.id.button_check);
        this.checkAllDevicesButton = (Button) findViewById(R.id.button_check_all_device);
        this.checkButton.setOnClickListener(this);
        this.checkAllDevicesButton.setOnClickListener(this);
        ((ImageView) findViewById(R.id.imageViewBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back image closes this screen with finish(), returning to the activity
                // beneath it.
                NotificationCheckActivity.this.finish();
            }
        });
    }
}
