/*
 * Fetches one official item as JSON with a GET request to the official item endpoint, sending the
 * service code and item id as the sv and iid query parameters. load stores the context, both
 * identifiers and the activity, then calls the inherited execute. The background step reads those
 * fields and UserPrefs to build the URL and headers, runs the call, and hands the status code to
 * handleStatusCode. It returns the parsed body, or null when the request or the parsing fails.
 */
package net.lanvevio.fmw.api;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import net.lanvevio.fmw.constants.AppConstants;
import net.lanvevio.fmw.storage.UserPrefs;

/**
 * Json受信クラス
 */
public class OfficialItemLoader extends AsyncJsonLoader {

    /**
     * Written only by load and read in the background step, so it must be set before execute is
     * called.
     */
    private String service;
    private String iid;

    /**
     * コンストラクタ.
     */
    public OfficialItemLoader(final AsyncJsonLoader.Callback callback) {
        super(callback);
    }
    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject object = null;

        // A new client is built for every call, with 20 s to connect, 20 s to read and 30 s to
        // write.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https");
        uriBuilder.authority("api.item-alerts.example");
        uriBuilder.path("/general-api/search/official/item");
        uriBuilder.appendQueryParameter("sv", service);
        uriBuilder.appendQueryParameter("iid", iid);

        Request.Builder reqBuilder = (new Request.Builder()
                .header("deviceid", getDeviceId())
                .addHeader("User-Agent", getUserAgent())
                .addHeader("apiVersion", AppConstants.API_VERSION.toString()));
        // The tokenService header is added only when a user id is stored; the test looks at the
        // user id, not at the token service value.
        if (!TextUtils.isEmpty(UserPrefs.getUserId(context))) {
            reqBuilder = reqBuilder.addHeader("tokenService", UserPrefs.getTokenService(context));
        }
        if (!TextUtils.isEmpty(UserPrefs.getUserId(context))) {
            reqBuilder = reqBuilder.addHeader("userId", UserPrefs.getUserId(context));
        }
        // The result of ensureFreshToken only decides whether the header is sent. The header value
        // itself is read again from UserPrefs.
        if (!TextUtils.isEmpty(ensureFreshToken())) {
            reqBuilder = reqBuilder.addHeader("fmwAccessToken", UserPrefs.getAccessToken(context));
        }
        String url = uriBuilder.build().toString();
        Log.d("url", url);

        Request req = reqBuilder.url(url).build();

        try {
            Response response = httpClient.newCall(req).execute();
            // The status code goes to handleStatusCode before the body is parsed, so it is seen
            // even when the body then fails to parse.
            handleStatusCode(response.code());
            object = new JSONObject(response.body().string());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }
    /**
     * 実行.
     */
    public void load(
            final Context ctx, final Activity act, final String sv, final String iid) {
        // Every input is stored before super.execute, because the background step reads these
        // fields rather than its params.
        super.setContext(ctx);
        this.service = sv;
        this.iid = iid;
        this.activity = act;
        super.execute();
    }
}
