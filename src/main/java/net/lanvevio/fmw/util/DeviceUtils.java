/*
 * Produces the identifiers this app sends for device registration, each starting with "ANDR-", and
 * registers the device with the server until a server ID is stored. registerDeviceId returns the
 * stored server ID when there is one. Otherwise it makes sure a random temporary ID is persisted
 * in UserPrefs and sends it, with an ID built from the Android ID, through DeviceIdLoader. The
 * callback then stores the "deviceid" the server returns.
 */
package net.lanvevio.fmw.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.UUID;

import net.lanvevio.fmw.api.AsyncJsonLoader;
import net.lanvevio.fmw.api.DeviceIdLoader;
import net.lanvevio.fmw.storage.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtils {
    private static String TAG = "DeviceUtils";
    private static String ID_PREFIX = "ANDR-";

    /**
     * Gives "ANDR-" followed by a random UUID in its 36-character text form, and stores nothing.
     */
    public static String generateRandomId() {
        UUID uuid = UUID.randomUUID();
        String myRandom = uuid.toString();
        return ID_PREFIX + myRandom;
    }

    public String registerDeviceId(final Context context) {

        // 既にdeviceidが保存されてたら、処理も何も無し。
        String deviceid = UserPrefs.getDeviceId(context);
        if (!TextUtils.isEmpty(deviceid)) {
            return deviceid;
        }

        // tmpが無ければtmp作る
        String deviceidTmp = UserPrefs.getDeviceIdTmp(context);
        // The temporary ID is persisted before the request, so repeated calls made before the
        // server answers send the same temporary value.
        if (TextUtils.isEmpty(deviceidTmp)) {
            deviceidTmp = generateRandomId();
            UserPrefs.saveDeviceIdTmp(deviceidTmp, context);
        }

        // load runs asynchronously, and the server's ID is stored only in onResult. Until then
        // getDeviceId stays empty and this method registers again on each call. The ID sent is
        // the one returned.
        final String androidIdDeviceId = getAndroidIdDeviceId(context);
        new DeviceIdLoader(new AsyncJsonLoader.Callback() {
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
                    // This is the only place the server's ID is saved. After it, registerDeviceId
                    // returns that ID without making a request.
                    if ("200".equals(result.getString("status"))) {
                        String deviceidRes = result.getString("deviceid");
                        Log.i(TAG, "success to post deviceid. deviceidRes:" + deviceidRes);
                        UserPrefs.saveDeviceId(deviceidRes, context);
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
        }).load(context, null, androidIdDeviceId, deviceidTmp);

        return androidIdDeviceId;
    }

    /**
     * Built on each call and never stored. With an Android ID the result is stable, "ANDR-ID-"
     * plus that ID. Without one it falls back to a new random ID, so two calls can give different
     * values.
     */
    public String getAndroidIdDeviceId(final Context context) {
        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return ID_PREFIX + "ID-" + androidId;
        } else {
            return generateRandomId();
        }
    }

}
