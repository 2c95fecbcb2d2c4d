/*
 * Asks the device token check endpoint about a push token for the fcm-android platform and returns
 * the parsed JSON reply from a background run. load stores the token and the allDevice flag, then
 * the context and activity, and calls the inherited execute(). doInBackground builds a form of
 * platform, token and flag from those fields. Identity headers come from UserPrefs when a user id
 * is stored. The access token header is added when ensureFreshToken() yields a non-empty value. An
 * IOException or a JSONException ends in null.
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

public class DeviceTokenCheckLoader extends AsyncJsonLoader{
    private String deviceToken;
    /**
     * Sent as the allDevice form field, as "true" or "false".
     */
    private boolean allDevice;

    public DeviceTokenCheckLoader(Callback callback) {
        super(callback);
    }

    @Override
    protected JSONObject doInBackground(String... strings) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        OkHttpClient client = builder.connectTimeout(20, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).build();

        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https")
                .authority("api.service.example")
                .path("/general-api/other/devicetoken/check");
        FormBody body;
        // No empty-token check comes first here, unlike the delete and regist loaders, so the form
        // is built from whatever token load received.
        body = new FormBody.Builder().add("platform", "fcm-android").add("devicetoken", deviceToken)
                .add("allDevice",String.valueOf(allDevice)).build();

        Request.Builder requestBuilder = new Request.Builder().post(body)
                .header("deviceid",getDeviceId())
                .addHeader("User-Agent",getUserAgent()).addHeader("apiVersion",AppConstants.API_VERSION.toString());


        // tokenService and userId both depend on the stored user id, so they appear together or
        // not at all.
        if(!TextUtils.isEmpty(UserPrefs.getUserId(context))) {
            requestBuilder = requestBuilder.addHeader("tokenService", UserPrefs.getTokenService(context));
        }
        if(!TextUtils.isEmpty(UserPrefs.getUserId(context))) {
            requestBuilder = requestBuilder.addHeader("userId", UserPrefs.getUserId(context));
        }
        // The returned value only decides whether the header is attached. The value sent is read
        // from UserPrefs after that call.
        if(!TextUtils.isEmpty(ensureFreshToken())) {
            requestBuilder = requestBuilder.addHeader("fmwAccessToken", UserPrefs.getAccessToken(context));
        }

        final String urlString = uriBuilder.build().toString();
        Log.d("url",urlString);
        final Request request = requestBuilder.url(urlString).build();

        Response response = null;

        try {
            response = client.newCall(request).execute();

            // Runs before parsing, so it gets the status even when the body is not JSON.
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
    public void load(final Context context, final Activity activity, String deviceToken, boolean allDevice) {
        this.deviceToken = deviceToken;
        this.allDevice = allDevice;
        setContext(context);
        this.activity = activity;

        super.execute();
    }
}
