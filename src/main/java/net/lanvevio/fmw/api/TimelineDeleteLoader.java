/*
 * Asks the timeline delete endpoint to remove one entry identified by its sequence number, and
 * returns the parsed JSON reply from a background run. load stores the context, activity and
 * sequence number, then calls the inherited execute(). doInBackground posts platform and seq as
 * form fields. Identity headers come from UserPrefs only when a user id is stored. The access
 * token header is added only when ensureFreshToken() returns a non-empty value. An IOException or
 * a JSONException ends in null.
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

/**
 * タイムライン削除ローダー
 */
public class TimelineDeleteLoader extends AsyncJsonLoader {
    /**
     * Required. seq.toString() on a null value throws a NullPointerException in doInBackground,
     * outside the try block, so it never becomes a null result.
     */
    private Long seq;

    public TimelineDeleteLoader(final Callback callback) {
        super(callback);
    }

    @Override
    protected JSONObject doInBackground(String... strings) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        OkHttpClient client = builder.connectTimeout(20, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).build();


        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https")
                .authority("api.service.example")
                .path("/general-api/timeline/delete");
        FormBody body;
        // The platform field carries the same fcm-android value that the device token loaders
        // send.
        body = new FormBody.Builder().add("platform", "fcm-android").add("seq", seq.toString()).build();

        Request.Builder requestBuilder = new Request.Builder().post(body)
                .header("deviceid",getDeviceId())
                .addHeader("User-Agent",getUserAgent()).addHeader("apiVersion",AppConstants.API_VERSION.toString());
        // Both identity headers share the stored-user-id condition.
        if(!TextUtils.isEmpty(UserPrefs.getUserId(context))) {
            requestBuilder = requestBuilder.addHeader("tokenService", UserPrefs.getTokenService(context));
        }
        if(!TextUtils.isEmpty(UserPrefs.getUserId(context))) {
            requestBuilder = requestBuilder.addHeader("userId", UserPrefs.getUserId(context));
        }
        // The call's result only decides whether the header is added. The value comes from
        // UserPrefs.
        if(!TextUtils.isEmpty(ensureFreshToken())) {
            requestBuilder = requestBuilder.addHeader("fmwAccessToken", UserPrefs.getAccessToken(context));
        }

        final String urlString = uriBuilder.build().toString();
        Log.d("url",urlString);
        final Request request = requestBuilder.url(urlString).build();

        Response response = null;

        try {
            response = client.newCall(request).execute();

            // Runs before parsing, so the status is seen even when the body is not JSON.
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

    public void load(final Context context, final Activity activity, Long seq) {
        setContext(context);
        this.activity = activity;
        this.seq = seq;

        super.execute();
    }
}
