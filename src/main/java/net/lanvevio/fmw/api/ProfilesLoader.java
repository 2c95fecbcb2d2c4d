/*
 * Fetches from the profiles path with a GET request and returns the parsed JSON reply, or null on
 * any exception. start sets context and activity before execute. The request carries the device,
 * user agent and API version headers, the access token only when one is stored, and never userId
 * or tokenService.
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

public class ProfilesLoader extends AsyncJsonLoader {

    public ProfilesLoader(Callback callback) {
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
        uriBuilder.path( "/general-api/user/profiles" );

        // Request Builder
        Request.Builder requestBuilder = new Request.Builder()
                .header("deviceid", getDeviceId())
                .addHeader("User-Agent", getUserAgent())
                .addHeader("apiVersion", AppConstants.API_VERSION.toString());

        // ensureFreshToken may start a token refresh here; the header takes the value stored in
        // UserPrefs at this moment.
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
            // The status goes to handleStatusCode first, so a 401 signs out before the body is
            // parsed.
            res = client.newCall(req).execute();

            // レスポンスの処理
            handleStatusCode(res.code());

            return new JSONObject(res.body().string());

        } catch (Exception e ) {
            // Any exception, including runtime errors, ends as a null result delivered to
            // onResult.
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
