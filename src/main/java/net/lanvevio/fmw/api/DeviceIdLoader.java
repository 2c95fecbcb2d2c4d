/*
 * Reports a device id change to the user deviceid endpoint and returns the parsed JSON reply. The
 * POST body is empty, and the old and new ids travel in headers. load stores the context, activity
 * and both ids, then calls the inherited execute(), and doInBackground reads the ids from the
 * fields. User identity headers come from UserPrefs only when a user id is stored. The access
 * token header is added only when ensureFreshToken() returns a non-empty value. Network or parse
 * failures return null.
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

public class DeviceIdLoader extends AsyncJsonLoader {
    /**
     * The id passed to load. It is sent as the deviceid header instead of getDeviceId(), which the
     * other loaders in this package use.
     */
    private String deviceId;
    private String deviceIdNew;

    public DeviceIdLoader(Callback callback) {
        super(callback);
    }

    @Override
    protected JSONObject doInBackground(String... strings) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        OkHttpClient client = builder.connectTimeout(20, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).build();

        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https")
                .authority("api.service.example")
                .path("/general-api/user/deviceid");

        FormBody body;
        // The form is empty because all data for this endpoint travels in headers.
        body = new FormBody.Builder().build();

        Request.Builder requestBuilder = new Request.Builder().post(body)
                .header("deviceid", this.deviceId)
                .addHeader("User-Agent",getUserAgent())
                .addHeader("deviceidNew",deviceIdNew)
                .addHeader("apiVersion",AppConstants.API_VERSION.toString());
        // This check and the next both test the stored user id, so tokenService and userId are
        // sent together or not at all.
        if(!TextUtils.isEmpty(UserPrefs.getUserId(context))) {
            requestBuilder = requestBuilder.addHeader("tokenService", UserPrefs.getTokenService(context));
        }
        if(!TextUtils.isEmpty(UserPrefs.getUserId(context))) {
            requestBuilder = requestBuilder.addHeader("userId", UserPrefs.getUserId(context));
        }
        // The return value only decides whether the header is added. The value sent is read from
        // UserPrefs after that call.
        if(!TextUtils.isEmpty(ensureFreshToken())) {
            requestBuilder = requestBuilder.addHeader("fmwAccessToken", UserPrefs.getAccessToken(context));
        }

        final String urlString = uriBuilder.build().toString();
        Log.d("url",urlString);
        final Request request = requestBuilder.url(urlString).build();

        Response response = null;
        try {
            response = client.newCall(request).execute();

            handleStatusCode(response.code());

            JSONObject json = new JSONObject(response.body().string());

            // Reached only when the body parsed as a JSON object. IOException and JSONException
            // fall through to the null return below.
            return json;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public void load(final Context context, final Activity activity, final String deviceId, final String deviceIdNew) {
        setContext(context);
        this.activity = activity;
        this.deviceId = deviceId;
        this.deviceIdNew = deviceIdNew;

        super.execute();
    }
}
