/*
 * Registers a push token for the fcm-android platform with the device token regist endpoint and
 * returns the parsed JSON reply from a background run. load stores the token, context and
 * activity, then calls the inherited execute(). doInBackground returns null at once for a null or
 * empty token. Otherwise the form carries platform and token, with identity headers from UserPrefs
 * when a user id is stored. The access token header is added when ensureFreshToken() returns a
 * non-empty value.
 */
package net.lanvevio.fmw.api;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import net.lanvevio.fmw.constants.AppConstants;
import net.lanvevio.fmw.storage.UserPrefs;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceTokenRegistLoader extends AsyncJsonLoader {

    /**
     * Set by load. doInBackground checks it for emptiness before doing anything else.
     */
    private String deviceToken;

    public DeviceTokenRegistLoader(Callback callback) {
        super(callback);
    }

    @Override
    protected JSONObject doInBackground(String... strings) {
        // No request is made when the token is absent. The result is then the same null as after a
        // network or parse failure.
        if(TextUtils.isEmpty(deviceToken)) {
            return null;
        }
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
        OkHttpClient client = builder.connectTimeout(20, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).build();

        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https")
                .authority("api.service.example")
                .path("/general-api/other/devicetoken/regist");
        FormBody body;
        body = new FormBody.Builder().add("platform", "fcm-android").add("devicetoken", deviceToken).build();


        Request.Builder requestBuilder = new Request.Builder().post(body)
                .header("deviceid",getDeviceId())
                .addHeader("User-Agent",getUserAgent()).addHeader("apiVersion",AppConstants.API_VERSION.toString());


        // tokenService and userId share one condition, the stored user id, so they are sent
        // together or not at all.
        if(!TextUtils.isEmpty(UserPrefs.getUserId(context))) {
            requestBuilder = requestBuilder.addHeader("tokenService", UserPrefs.getTokenService(context));
        }
        if(!TextUtils.isEmpty(UserPrefs.getUserId(context))) {
            requestBuilder = requestBuilder.addHeader("userId", UserPrefs.getUserId(context));
        }
        // Only whether the result is empty matters here. The header value is read again from
        // UserPrefs.
        if(!TextUtils.isEmpty(ensureFreshToken())) {
            requestBuilder = requestBuilder.addHeader("fmwAccessToken", UserPrefs.getAccessToken(context));
        }

        final String urlString = uriBuilder.build().toString();
        Log.d("url",urlString);
        final Request request = requestBuilder.url(urlString).build();

        Response response = null;

        try {
            // Blocks the background thread until a reply arrives or a timeout raises an
            // IOException, which is caught below.
            response = client.newCall(request).execute();

            handleStatusCode(response.code());

            JSONObject json = new JSONObject(response.body().string());

            return json;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public void load(final Context context, final Activity activity, String deviceToken) {
        this.deviceToken = deviceToken;
        setContext(context);
        this.activity = activity;

        super.execute();
    }
}
