/*
 * Sends a DELETE to the logout path with the stored access token and returns the server's JSON
 * reply, or null on a network or parse error. start reads the token from UserPrefs on the calling
 * thread before execute. doInBackground then uses that captured value without checking or
 * refreshing it.
 */
package net.lanvevio.fmw.api;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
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

public class LogoutLoader extends AsyncJsonLoader {

    /**
     * Captured in start, so the request carries the token as it was when logout began.
     */
    private String accessToken;
    public LogoutLoader(Callback callback) {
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
        uriBuilder.path( "/general-api/user/logout" );

        // Request Builder
        Request.Builder requestBuilder = new Request.Builder()
                .delete()
                .header("deviceid", getDeviceId())
                .addHeader("User-Agent", getUserAgent())
                .addHeader("apiVersion", AppConstants.API_VERSION.toString())
                .addHeader("fmwAccessToken", accessToken);

        // Request Builder 作る時、リクエスト内容を明示
        String uriString = uriBuilder.build().toString();

        Log.d("url", uriString);
        // The built request is a DELETE with no body; it carries fmwAccessToken unconditionally
        // and, unlike the user-scoped loaders, has no userId or tokenService header.
        Request req = requestBuilder.url(uriString)
                .build();

        // 接続、あとはレスポンス処理
        Response res = null;
        try {
            // A 401 here still goes through handleStatusCode, which signs out and returns to
            // MainActivity.
            res = client.newCall(req).execute();

            // レスポンスの処理
            handleStatusCode(res.code());

            return new JSONObject(res.body().string());

        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void start(Context context, Activity activity) {
        setContext(context);
        this.activity = activity;
        // Read before execute, on the thread that calls start.
        this.accessToken = UserPrefs.getAccessToken(context);
        execute();
    }
}
