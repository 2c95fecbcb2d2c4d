/*
 * Handles each new Firebase token by saving it through UserPrefs and then registering it with the
 * server through DeviceTokenRegistLoader. The token is stored before the request, so a failed
 * registration still leaves it saved locally. A null result shows a fixed long toast. A status
 * other than the string "200" shows the server's errorMessage as a toast, and success is only
 * logged.
 */
package net.lanvevio.fmw.service;

import android.util.Log;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessagingService;

import net.lanvevio.fmw.api.AsyncJsonLoader;
import net.lanvevio.fmw.api.DeviceTokenRegistLoader;
import net.lanvevio.fmw.storage.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 受け取ったトークンを保存し、サーバに登録する Service
 */
public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        Log.d("MyFirebaseIIDService", "Refreshed token");

        storeAndSendToken(token);
    }

    private void storeAndSendToken(String token) {
        UserPrefs.saveDeviceToken(token, getApplicationContext());
        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {
        final String tag = "MyFirebaseIIDService";
        Log.i(tag, "start sendRegistrationToServer");

        // トークンをサーバへ登録
        DeviceTokenRegistLoader loader = new DeviceTokenRegistLoader(new AsyncJsonLoader.Callback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onResult(JSONObject result) {
                if (result == null) {
                    Log.w(tag, "result is null");
                    Toast.makeText(getApplicationContext(),
                            "通信エラーもしくはサーバでエラーが発生しました。", Toast.LENGTH_LONG).show();
                    return;
                }

                Log.d("result", result.toString());
                try {
                    // A missing status or errorMessage key throws a JSONException, which is only
                    // printed, so no toast appears in that case.
                    if (!"200".equals(result.getString("status"))) {
                        Toast.makeText(getApplicationContext(),
                                result.getString("errorMessage"), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // 成功時はログ出力のみ
                    if ("200".equals(result.getString("status"))) {
                        Log.i(tag, "success to register token.");
                    } else {
                        // このステータス確認処理自体が冗長
                        String errorMessage = result.getString("errorMessage");
                        Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void cancel() {
            }
        });
        // No activity is passed because this runs in a service, and the callback above uses the
        // application context for its toasts.
        loader.load(getApplicationContext(), null, token);
    }
}
