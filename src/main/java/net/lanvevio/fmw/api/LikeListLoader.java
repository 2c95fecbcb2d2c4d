/*
 * Fetches the like list with a GET request whose from and count query values come from
 * AppConstants, returning the parsed JSON or null on any failure. start sets context and activity
 * before execute. doInBackground builds a new client, adds the device, user and token headers, and
 * checks the status code before parsing the body.
 */
package net.lanvevio.fmw.api;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import net.lanvevio.fmw.constants.AppConstants;
import net.lanvevio.fmw.storage.UserPrefs;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class LikeListLoader extends AsyncJsonLoader {

    public LikeListLoader(Callback callback) {
        super(callback);
    }

    @Override
    protected  JSONObject doInBackground(String... params) {

        // OkHttp クライアント
        OkHttpClient.Builder builder;
        builder = new OkHttpClient.Builder();
        OkHttpClient client;
        client = builder.connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        // api url に付与するためのビルダ -------------
        // Url Builder
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https");
        uriBuilder.authority( "api.service.example" );
        uriBuilder.path( "/general-api/like/list" );

        // appendQueryParameter encodes the values, and because they are fixed constants every call
        // asks for the same range of results.
        uriBuilder.appendQueryParameter("from", AppConstants.LIKE_LIST_FROM.toString() );
        uriBuilder.appendQueryParameter("count", AppConstants.LIKE_LIST_COUNT.toString());

        // Request Builder
        Request.Builder requestBuilder = new Request.Builder()
                .header("deviceid", getDeviceId())
                .addHeader("User-Agent", getUserAgent())
                .addHeader("apiVersion", AppConstants.API_VERSION.toString());
        // Both user headers depend only on whether a user id is stored, so with no user id neither
        // is sent.
        if (!TextUtils.isEmpty(UserPrefs.getUserId(context))) {
            requestBuilder = requestBuilder.addHeader("tokenService", UserPrefs.getTokenService(context));
        }
        if (!TextUtils.isEmpty(UserPrefs.getUserId(context))) {
            requestBuilder = requestBuilder.addHeader("userId", UserPrefs.getUserId(context));
        }
        // The token header appears only when ensureFreshToken finds a stored token, and that call
        // may also start a refresh within 30 days of expiry.
        if (!TextUtils.isEmpty(ensureFreshToken())) {
            requestBuilder = requestBuilder.addHeader("fmwAccessToken", UserPrefs.getAccessToken(context));
        }

        // Request Builder 作る時、リクエスト内容を明示
        String uriString = uriBuilder.build().toString();

        Log.d("url", uriString);
        Request req = requestBuilder.url(uriString)
                .build();

        // 接続、あとはレスポンス処理
        Response res = null;
        try {
            res = client.newCall(req).execute();

            // レスポンスの処理
            handleStatusCode(res.code());

            // Any status other than 401 is parsed as JSON the same way as a success.
            return new JSONObject(res.body().string());

        } catch (Exception e ) {
            // Catches every Exception, so runtime errors also end as a null result instead of
            // escaping the task.
            Log.e("LikeListLoader", e.getMessage(), e);
        }
        return null;
    }

    public void start(Context context, Activity activity) {
        setContext(context);
        this.activity = activity;
        execute();
    }
}
