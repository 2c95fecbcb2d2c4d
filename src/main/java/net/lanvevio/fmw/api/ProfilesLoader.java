package net.lanvevio.fmw.api;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import net.lanvevio.fmw.constants.AppConstants;
import net.lanvevio.fmw.storage.UserPrefs;

import org.json.JSONObject;

public class ProfilesLoader extends AsyncJsonLoader {

    public ProfilesLoader(Callback callback) {
        super(callback);
    }

    @Override
    protected  JSONObject doInBackground(String... params) {

        // OkHttp クライアント
        f.x.b_2 builder;
        builder = new f.x.b_2();
        f.x client;
        // The timeout values are in seconds, and a new client is built per request.
        client = builder.d(20, TimeUnit.SECONDS)
                .f(20, TimeUnit.SECONDS)
                .e(30, TimeUnit.SECONDS)
                .a();

        // api url に付与するためのビルダ -------------
        // Url Builder
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https");
        uriBuilder.authority( "api.service.example" );
        uriBuilder.path( "/general-api/user/profiles" );

        // Request Builder
        f.a0.a_2 requestBuilder = new f.a0.a_2()
                .e("deviceid", getDeviceId())
                .a("User-Agent", getUserAgent())
                .a("apiVersion", AppConstants.API_VERSION.toString());

        // Only the access token identifies the user here; no userId or tokenService header is
        // added.
        if (!TextUtils.isEmpty(ensureFreshToken())) {
            requestBuilder = requestBuilder.a("fmwAccessToken", UserPrefs.getAccessToken(context));
        }

        // Request Builder 作る時、リクエスト内容を明示
        String uriString = uriBuilder.build().toString();

        Log.d("url", uriString);
        f.a0 req = requestBuilder.j(uriString)
                .b();

        // 接続、あとはレスポンス処理
        f.c0 res = null;
        try {
            // Status handling runs before parsing, so a 401 signs out even on this read-only call.
            res = client.b(req).l();

            // レスポンスの処理
            handleStatusCode(res.l());

            return new JSONObject(res.a().z());

        } catch (Exception e ) {
            Log.e("LikeListLoader", e.getMessage(), e);
        }
        // Any exception is logged and turned into a null result for the callback.
        return null;
    }

    /**
     * A new loader is needed for each call, because execute can run only once.
     */
    public void start(Context context, Activity activity) {
        setContext(context);
        this.activity = activity;
        execute();
    }
}
