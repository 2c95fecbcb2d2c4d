/*
 * Fetches timeline entries with a GET to the list endpoint, paged by the from and count query
 * parameters, and returns the parsed JSON reply from a background run. load stores the context,
 * activity and both paging values, then calls the inherited execute(). doInBackground builds the
 * query from those values. Identity headers come from UserPrefs when a user id is stored. The
 * access token header is added when ensureFreshToken() returns a non-empty value. An IOException
 * or a JSONException yields null.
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
public class TimelineListLoader extends AsyncJsonLoader {
    /**
     * Sent unchanged as the from query parameter. For example, from 0 and count 20 build
     * ?from=0&count=20.
     */
    private String from;
    private String count;


    public TimelineListLoader(final Callback callback) {
        super(callback);
    }

    @Override
    protected JSONObject doInBackground(String... strings) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // A new client is built per request: 20 s to connect, 20 s per read and 30 s per write.
        OkHttpClient client = builder.connectTimeout(20, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).build();


        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https")
                .authority("api.service.example")
                .path("/general-api/timeline/list");
        // Both parameters are always appended, unlike the list3 loader, where watchid is optional.
        uriBuilder.appendQueryParameter("from", from);
        uriBuilder.appendQueryParameter("count",count);

        Log.d("TimelineListLoader","this.getDeviceid():"+getDeviceId());

        // post() is never called, so the request is a GET.
        Request.Builder requestBuilder = new Request.Builder()
                .header("deviceid",getDeviceId())
                .addHeader("User-Agent",getUserAgent()).addHeader("apiVersion",AppConstants.API_VERSION.toString());
        // Both identity headers depend on the stored user id.
        if(!TextUtils.isEmpty(UserPrefs.getUserId(context))) {
            requestBuilder = requestBuilder.addHeader("tokenService", UserPrefs.getTokenService(context));
        }
        if(!TextUtils.isEmpty(UserPrefs.getUserId(context))) {
            requestBuilder = requestBuilder.addHeader("userId", UserPrefs.getUserId(context));
        }
        // The result only decides whether the header is added. The value sent is read from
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

            handleStatusCode(response.code());

            JSONObject json = new JSONObject(response.body().string());

            return json;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached after a caught IOException or JSONException.
        return null;
    }

    public void load(final Context context, final Activity activity, final String from, final String count) {
        setContext(context);
        this.activity = activity;
        this.from = from;
        this.count = count;

        super.execute();
    }
}
