/*
 * Fetches the user's watch list as JSON with a GET request to the list endpoint. The only query
 * parameters, from and count, come from constants, so load takes just a context and an activity.
 * The user is identified only by headers from UserPrefs. Unlike the other loaders, every exception
 * inside the try block is logged with Log.e and turns into a null result.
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
public class WatchListLoader extends AsyncJsonLoader {

    /**
     * コンストラクタ.
     */
    public WatchListLoader(final AsyncJsonLoader.Callback callback) { super(callback); }
    @Override
    protected JSONObject doInBackground(String... params) {

        JSONObject object = null;

        // A new client per call: 20 s connect, 20 s read, 30 s write.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https");
        uriBuilder.authority("api.item-alerts.example");
        uriBuilder.path("/general-api/watch/list2");
        // from and count are fixed for every call, taken from AppConstants.LIST_FROM and
        // LIST_COUNT.
        uriBuilder.appendQueryParameter("from", AppConstants.LIST_FROM.toString());
        uriBuilder.appendQueryParameter("count", AppConstants.LIST_COUNT.toString());

        Request.Builder requestBuilder = (new Request.Builder())
                .header("deviceid", getDeviceId())
                .addHeader("User-Agent", getUserAgent())
                .addHeader("apiVersion", AppConstants.API_VERSION.toString());
        // tokenService is sent only when a user id is stored.
        if (!TextUtils.isEmpty(UserPrefs.getUserId(context))) {
            requestBuilder = requestBuilder.addHeader("tokenService", UserPrefs.getTokenService(context));
        }
        if (!TextUtils.isEmpty(UserPrefs.getUserId(context))) {
            requestBuilder = requestBuilder.addHeader("userId", UserPrefs.getUserId(context));
        }
        // The header is sent if ensureFreshToken returns non-empty text; its value is read from
        // UserPrefs.
        if (!TextUtils.isEmpty(ensureFreshToken())) {
            requestBuilder = requestBuilder.addHeader("fmwAccessToken", UserPrefs.getAccessToken(context));
        }

        String url = uriBuilder.build().toString();
        Log.d("url", url);

        Request req = requestBuilder.url(url).build();
        try {
            Response response = httpClient.newCall(req).execute();
            // The status code is handled before the body is parsed.
            handleStatusCode(response.code());
            object = new JSONObject(response.body().string());
        } catch (IOException e) {
            Log.e("WatchListLoader", e.getMessage(), e);
        } catch (JSONException e) {
            Log.e("WatchListLoader", e.getMessage(), e);
        } catch (Exception e) {
            Log.e("WatchListLoader", e.getMessage(), e);
        }

        return object;
    }
    /**
     * 実行.
     */
    public void load(final Context ctx, final Activity act) {
        // There is no request object; the context is stored before execute because the headers
        // read UserPrefs through it.
        super.setContext(ctx);
        this.activity = act;
        super.execute();
    }
}
