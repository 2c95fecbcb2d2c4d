/*
 * Keeps the signed-in user's session and push-notification data in one private SharedPreferences
 * file, through static getters and savers keyed by the constants below. Each getter opens the file
 * and returns its own default when a key is absent. Each saver writes with commit, or removes the
 * key when given null (or -1 for the expiry). fetchAndSyncDeviceToken and saveDeviceToken keep the
 * stored push token in step with the current Firebase token and ask the server to delete the
 * replaced one. isAccessTokenValid reads the access token and its expiry together, and signOut
 * clears both along with the refresh token.
 */
package net.lanvevio.fmw.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Date;

import net.lanvevio.fmw.api.AsyncJsonLoader;
import net.lanvevio.fmw.api.DeviceTokenDeleteLoader;
import net.lanvevio.fmw.api.LogoutLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPrefs {

    /**
     * Every method in this class opens the preferences file by this name in private mode, so all
     * the keys below live in that one file.
     */
    private static String PREFS_NAME = "user_data";
    private static String KEY_USER_ID = "myVar.userId";

    // push通知用デバイストークン
    private static String KEY_TOKEN_SERVICE = "myVar.tokenService";
    private static String KEY_DEVICE_TOKEN = "myVar.deviceToken";
    private static String KEY_DEVICE_ID = "myVar.deviceid";
    private static String KEY_DEVICE_ID_TMP = "myVar.deviceidTmp";

    private static String KEY_ACCESS_TOKEN = "myVar.fmwAccessToken";
    private static String KEY_REFRESH_TOKEN = "myVar.fmwRefreshToken";
    /**
     * Holds epoch seconds as an int. saveAccessTokenExpire removes the key when given -1, which is
     * also the read default, so an absent value and -1 mean the same thing.
     */
    private static String KEY_ACCESS_TOKEN_EXPIRE= "myVar.fmwAccessTokenExpire";


    private static String TAG = "MyVar";

    /**
     * Returns the current Firebase token whether or not anything is stored. Storage changes only
     * when a token is already stored and differs from the current one. When nothing is stored yet,
     * the token is returned unsaved, so the first token is persisted only by a direct
     * saveDeviceToken call.
     */
    public static String fetchAndSyncDeviceToken(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        String oldDeviceToken = settings.getString(KEY_DEVICE_TOKEN, null);
        String deviceToken = FirebaseInstanceId.getInstance().getToken();

        if (oldDeviceToken != null && !oldDeviceToken.equals(deviceToken)) {
            // 差分がある場合は古いdevice tokenを消して、新しいdevice tokenを登録
            saveDeviceToken(deviceToken, context);
        }
        return deviceToken;
    }

    /**
     * Returns "" rather than null when no ID is stored, which registerDeviceId checks with
     * TextUtils.isEmpty.
     */
    public static String getDeviceId(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return settings.getString(KEY_DEVICE_ID, "");
    }

    /**
     * Unlike the device ID getters, this returns null when the key is absent, which matches the
     * null checks in fetchAndSyncDeviceToken and saveDeviceToken.
     */
    public static String getDeviceToken(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return settings.getString(KEY_DEVICE_TOKEN, null);
    }

    public static String getDeviceIdTmp(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return settings.getString(KEY_DEVICE_ID_TMP, "");
    }

    public static String getAccessToken(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return settings.getString(KEY_ACCESS_TOKEN, "");
    }

    /**
     * The result is boxed but not null here, because getInt returns either the stored value or -1
     * when the key is absent.
     */
    public static Integer getAccessTokenExpire(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return settings.getInt(KEY_ACCESS_TOKEN_EXPIRE, -1);
    }


    public static String getRefreshToken(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return settings.getString(KEY_REFRESH_TOKEN, "");
    }

    public static String getTokenService(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return settings.getString(KEY_TOKEN_SERVICE, null);
    }
    public static String getUserId(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return settings.getString(KEY_USER_ID, null);
    }

    /**
     * A missing or empty token fails at once. Otherwise the expiry is compared inclusively with
     * the current time in whole seconds: with an expiry of 1000, a time of 1000 is still valid and
     * 1001 is not. A missing expiry reads as -1, so it fails for any current time.
     */
    public static boolean isAccessTokenValid(Context context){
        if(TextUtils.isEmpty(getAccessToken(context))){
            return false;
        }
        Integer expire = getAccessTokenExpire(context);
        int nowSeconds = (int)(new Date().getTime() / 1000);
        if(nowSeconds <= expire){
            return true;
        }
        return false;
    }


    /**
     * Asks the server to drop oldToken, and never changes stored preferences. A null result shows
     * a generic error Toast, and a status other than "200" shows the server's errorMessage. A
     * JSONException, such as one from a missing status or errorMessage field, is only printed.
     */
    private static void deleteTokenOnServer(final String oldToken, final Context context) {
        Log.i("MyVar", "start sendRegistrationToServer oldToken:" + oldToken);
        new DeviceTokenDeleteLoader(new AsyncJsonLoader.Callback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int percent) {

            }

            @Override
            public void onResult(JSONObject result) {
                if (result == null) {
                    Log.w(TAG, "result is null");
                    Toast.makeText(context, "通信エラーもしくはサーバでエラーが発生しました。", Toast.LENGTH_LONG).show();
                    return;
                }
                Log.d("result", result.toString());

                try {
                    if (!"200".equals(result.getString("status"))) {
                        Toast.makeText(context, result.getString("errorMessage"), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if ("200".equals(result.getString("status"))) {
                        Log.i("MyVar", "success to register token.");
                    } else {
                        String error = result.getString("errorMessage");
                        Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void cancel() {
            }
        }).load(context, null, oldToken);

    }



    /**
     * The old value is read before the editor writes, so the server deletion receives the token
     * being replaced. The deletion is started but not awaited, and the new token is committed
     * whatever the server answers. Saving the first token, or the same token again, sends nothing
     * to the server.
     */
    public static void saveDeviceToken(String token, Context context) {

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        String oldToken = settings.getString(KEY_DEVICE_TOKEN, null);

        if (oldToken != null && !oldToken.equals(token)) {
            // バックエンドに登録
            deleteTokenOnServer(oldToken, context);
        }
        editor.putString(KEY_DEVICE_TOKEN, token);
        editor.commit();
    }



    /**
     * A null deviceId removes the key, after which getDeviceId returns "" again and
     * registerDeviceId will register anew.
     */
    public static void saveDeviceId(String deviceId, Context context) {

        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE).edit();

        if (deviceId == null) {
            editor.remove(KEY_DEVICE_ID);
        } else {
            editor.putString(KEY_DEVICE_ID, deviceId);
        }
        editor.commit();
    }


    public static void saveDeviceIdTmp(String deviceId, Context context) {

        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE).edit();

        if (deviceId == null) {
            editor.remove(KEY_DEVICE_ID_TMP);
        } else {
            editor.putString(KEY_DEVICE_ID_TMP, deviceId);
        }
        editor.commit();
    }

    public static void saveAccessToken(String accessToken, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE).edit();

        if (accessToken == null) {
            editor.remove(KEY_ACCESS_TOKEN);
        } else {
            editor.putString(KEY_ACCESS_TOKEN, accessToken);
        }
        editor.commit();
    }

    /**
     * Both null and -1 remove the key, so the -1 passed by signOut leaves the expiry absent and
     * getAccessTokenExpire falls back to -1.
     */
    public static void saveAccessTokenExpire(Integer expire, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE).edit();

        if (expire == null || expire == -1) {
            editor.remove(KEY_ACCESS_TOKEN_EXPIRE);
        } else {
            editor.putInt(KEY_ACCESS_TOKEN_EXPIRE, expire);
        }
        editor.commit();
    }


    public static void saveRefreshToken(String refreshToken, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE).edit();

        if (refreshToken == null) {
            editor.remove(KEY_REFRESH_TOKEN);
        } else {
            editor.putString(KEY_REFRESH_TOKEN, refreshToken);
        }
        editor.commit();
    }


    /**
     * When exec is true, a logout request is started first; when it is false, only local state is
     * cleared. In both cases the access token, refresh token and expiry are then removed, whatever
     * the callback later receives, so isAccessTokenValid returns false afterwards. The callback
     * only reports errors by Toast.
     */
    public static void signOut(final Context context, boolean exec) {
        Log.d(TAG, "start signout.");

        // サインアウトAPI成功で成功だけど、どのみちAccessTokenとかは飛ばす
        if (exec) {
            LogoutLoader loader = new LogoutLoader(new AsyncJsonLoader.Callback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(int percent) {

                }

                @Override
                public void onResult(JSONObject result) {
                    if (result == null) {
                        Log.w(TAG, "result is null");
                        Toast.makeText(context, "通信エラーもしくはサーバでエラーが発生しました。", Toast.LENGTH_LONG).show();
                        return;
                    }
                    Log.d("result", result.toString());

                    try {
                        if (!"200".equals(result.getString("status"))) {
                            Toast.makeText(context, result.getString("errorMessage"), Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (!"200".equals(result.getString("status"))) {
                            String error = result.getString("errorMessage");
                            Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void cancel() {
                }
            });

            Log.d(TAG, "before executeWithDto.");

            loader.start(context, null);
        }
        saveAccessToken(null, context);
        saveRefreshToken(null, context);
        saveAccessTokenExpire(-1, context);
    }

}
