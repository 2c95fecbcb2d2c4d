/*
 * Provides the shared base for network loaders that run one request on an AsyncTask background
 * thread and deliver a parsed JSONObject, or null on failure, to a Callback. Subclasses set
 * context and activity in their start method before calling execute. Their doInBackground then
 * builds the request using the helpers here for the device id, user agent and access token. The
 * lifecycle hooks forward to the callback on the main thread. A 401 passed to handleStatusCode
 * signs the user out, re-registers the device token and sends the stored activity back to
 * MainActivity.
 */
package net.lanvevio.fmw.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.Date;

import net.lanvevio.fmw.MainActivity;
import net.lanvevio.fmw.storage.UserPrefs;
import net.lanvevio.fmw.util.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 非同期でAPIにアクセスし、JSONで結果を取得するクラス.
 *
 */
public class AsyncJsonLoader  extends AsyncTask<String, Integer, JSONObject> {
    protected static String TAG = "AsyncJsonLoader";

    public  Context context;
    /**
     * Used only for navigation after a 401 and passed on to the token refresh loader; when it is
     * null a 401 still signs out but no screen changes.
     */
    public  Activity activity;

    /**
     * Each lifecycle hook calls this without a null check, so the constructor must be given a
     * non-null callback.
     */
    private  Callback callback = null;

    public AsyncJsonLoader(Callback callback) {
        this.callback = callback;
    }

    // 401エラーのケースで、main に戻す
    private void returnToMain() {
        if (activity == null) {
            return;
        }
        // CLEAR_TOP removes any activities above an existing MainActivity in the back stack, and
        // finish then closes the current screen as well.
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    // デバイストークンをサーバに登録する
    private void sendRegistrationToServer(String deviceToken) {
        Log.i(TAG, "start sendRegistrationToServer");
        DeviceTokenRegistLoader deviceTokenRegistLoader = new DeviceTokenRegistLoader(new Callback() {
            @Override public void onStart() { }
            @Override public void onProgress(int percent) {   }
            @Override public void cancel() { }
            @Override
            public void onResult(JSONObject result) {
                if (result == null) {
                    Log.w(TAG, "result is null");
                    return;
                }
                Log.d("result", result.toString());
                try {
                    if (!"200".equals(result.getString("status"))) {
                        return;
                    }
                    String status = result.getString("status");
                    if ("200".equals(status)) {
                        // DeviceToken の登録に成功.
                        Log.i(TAG, "success to register token.");
                    } else {
                        // エラーメッセージの取得.
                        String errMessage = result.getString("errorMessage");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // activity は渡さない
        deviceTokenRegistLoader.load(context, null, deviceToken);
    }


    protected String getDeviceId(){
        DeviceUtils deviceUtils = new DeviceUtils();
        return deviceUtils.registerDeviceId(context);
    }

    protected String getAccessToken() {
        return UserPrefs.getAccessToken(context);
    }

    // 共通化したfmwAccessToken生成箇所メソッド
    // 30日以内に満了を迎える場合、再アクセストークンを取得する.
    protected String ensureFreshToken() {
        // Every exit returns the token read here; a refresh only starts a separate loader whose
        // callback saves a new token and expiry when the server answers status 200.
        String fmwAccessToken = UserPrefs.getAccessToken(context);
        if (TextUtils.isEmpty(fmwAccessToken)) {
            return fmwAccessToken;  // fmwAccessTokenがない場合はここではなにもしない
        }

        String refreshToken = UserPrefs.getRefreshToken(context);
        if (TextUtils.isEmpty(refreshToken)) {
            return fmwAccessToken;  // refreshTokenがない場合はここではなにもしない
        }

        // fmwAccessTokenの有効期限を計算
        long now = new Date().getTime();
        int nowSeconds = (int) (now / 1000);
        int expire = UserPrefs.getAccessTokenExpire(context);
        // -1 marks a missing expiry, and the token is then used as it is with no refresh attempt.
        if (expire == -1) {
            return fmwAccessToken;  // 有効期限がない場合はここではなにもしない
        }

        // fmwAccessToken の残り有効期限が残り30日になったときに更新をかける
        int refreshTime = expire - 2592000;
        Log.d(TAG, "expire:" + expire + ", refresh time:" + refreshTime + ", now:" + nowSeconds);

        if (refreshTime < nowSeconds) {
            // refresh
            Log.i(TAG, "fmwAccessToken expired.");

            // The new token is saved only if tokenInfo holds both accessToken and expire; a
            // missing key throws JSONException, which is logged and leaves the stored token
            // unchanged.
            AccessTokenLoader tokenLoader = new AccessTokenLoader(new Callback() {
                @Override public void onStart() { }
                @Override public void onProgress(int percent) {   }
                @Override public void cancel() { }
                @Override
                public void onResult(JSONObject result) {
                    if (result == null) {
                        Log.w(TAG, "result is null");
                        return;
                    }
                    try {
                        if (!"200".equals(result.getString("status"))) {
                            return;
                        }
                        String status = result.getString("status");
                        JSONObject tokenInfo = result.getJSONObject("tokenInfo");
                        String accessToken = tokenInfo.getString("accessToken");
                        int expire = tokenInfo.getInt("expire");

                        if ("200".equals(status)) {
                            // AcessToken の取得に成功.
                            UserPrefs.saveAccessToken(accessToken, context);
                            UserPrefs.saveAccessTokenExpire(expire, context);
                            Log.i(TAG, "refresh fmwAccessToken success.");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            tokenLoader.load(context, activity, refreshToken);
        }

        return fmwAccessToken;
    }

    protected String getUserAgent() {

        String userAgentToUse =  "MarketApp/1.9.8 Android/" + Build.VERSION.RELEASE;

        return userAgentToUse;
    }

    // レスポンスのステータスコードで処理の分岐たち
    protected void handleStatusCode(int code) {
        // Only 401 is acted on; every other code falls through, so the subclass still parses and
        // returns the body.
        if (code == 401) {
            Log.i(TAG, "response code 401 detected.");
            // 401の場合はサインアウトし、デバイストークンを再登録してMainActivityに戻る
            boolean delTokens = false;
            UserPrefs.signOut(context, delTokens);
            // The new loader and the navigation belong on the main thread. Posted now, they run
            // there before this request's result is delivered.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The device token is fetched after sign-out; re-registration is skipped when
                    // it is empty, but navigation back to MainActivity happens either way.
                    String deviceToken = UserPrefs.fetchAndSyncDeviceToken(context);
                    if(!TextUtils.isEmpty(deviceToken)) {
                        sendRegistrationToServer(deviceToken);
                    }
                    returnToMain();
                }
            });
        }
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // Receives null whenever doInBackground failed, so callbacks must handle a null result.
        callback.onResult(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Only the first progress value is forwarded; publishing progress with no values would
        // throw ArrayIndexOutOfBoundsException here.
        callback.onProgress(values[0]);
    }

    protected void setContext(Context context) {
        this.context = context;
    }

    public interface Callback {
        void onStart();
        void onProgress(int percent);
        void onResult(JSONObject result);
        void cancel();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // AsyncTask calls this instead of onPostExecute for a cancelled task, so a cancelled
        // loader reports cancel and never onResult.
        callback.cancel();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        callback.onStart();
    }

    // サブクラスで実装する
    @Override
    protected JSONObject doInBackground(String... params) {
        // Each subclass must override this; executing one that does not throws AbstractMethodError
        // on the background thread.
        throw new AbstractMethodError();
    }
}
