/*
 * Fetches a page of the timeline with a GET to the list3 endpoint and returns the parsed JSON
 * reply from a background run. load stores seqMax, count and an optional watch id, and
 * doInBackground turns them into query parameters. No request body is sent. Identity headers come
 * from UserPrefs when a user id is stored. The access token header is added when
 * ensureFreshToken() returns a non-empty value. Network and parse failures give null.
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

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * タイムライン取得ローダー
 */
public class TimelineList3Loader extends AsyncJsonLoader {
    /**
     * Passed as the seqMax query parameter exactly as given. No parsing or range check happens
     * here.
     */
    private String seqMax;
    private String count;
    private String watchId;


    public TimelineList3Loader(final Callback callback) {
        super(callback);
    }

    @Override
    protected JSONObject doInBackground(String... strings) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        OkHttpClient client = builder.connectTimeout(20, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).build();


        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https")
                .authority("api.service.example")
                .path("/general-api/timeline/list3");
        // seqMax and count are always appended, and only watchid is optional. For example, seqMax
        // 100, count 20 and no watch id give ?seqMax=100&count=20.
        uriBuilder.appendQueryParameter("seqMax", seqMax);
        uriBuilder.appendQueryParameter("count",count);
        // A null watch id leaves the parameter out instead of sending it.
        if(watchId != null) {
            uriBuilder.appendQueryParameter("watchid", watchId);
        }

        Log.d("TimelineListLoader","this.getDeviceid():"+getDeviceId());

        // No method is set on the builder, so OkHttp sends a GET by default.
        Request.Builder requestBuilder = new Request.Builder()
                .header("deviceid",getDeviceId())
                .addHeader("User-Agent",getUserAgent()).addHeader("apiVersion",AppConstants.API_VERSION.toString());
        if(!TextUtils.isEmpty(UserPrefs.getUserId(context))) {
            requestBuilder = requestBuilder.addHeader("tokenService", UserPrefs.getTokenService(context));
        }
        if(!TextUtils.isEmpty(UserPrefs.getUserId(context))) {
            requestBuilder = requestBuilder.addHeader("userId", UserPrefs.getUserId(context));
        }
        // Only whether the result is empty matters. The header value is read from UserPrefs after
        // the call.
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

            // The full body is read as text and must be a JSON object. Anything else throws a
            // JSONException, and the method returns null.
            JSONObject json = new JSONObject(response.body().string());

            return json;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public void load(final Context context, final Activity activity, final String seqMax, final String count, final String watchId) {
        setContext(context);
        this.activity = activity;
        this.seqMax = seqMax;
        this.count = count;
        this.watchId = watchId;

        super.execute();
    }
}
