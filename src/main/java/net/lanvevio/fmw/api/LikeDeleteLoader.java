package net.lanvevio.fmw.api;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import net.lanvevio.fmw.constants.AppConstants;
import net.lanvevio.fmw.dto.LikeDto;
import net.lanvevio.fmw.storage.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class LikeDeleteLoader extends AsyncJsonLoader {

    /**
     * This must be set by start before execute. doInBackground dereferences it without a null
     * check.
     */
    private LikeDto likeItem;

    public LikeDeleteLoader(Callback callback) {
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
        uriBuilder.path( "/general-api/like/delete" );

        // post に加えるパラメータの準備  ---------
        // Post Builder
        f.q.a_2 formBodyBuilder = new f.q.a_2();
        // A null service or item id is left out of the form rather than sent empty.
        if (this.likeItem.getService() != null) {
            formBodyBuilder = formBodyBuilder.a("service", this.likeItem.getService());
        }
        if (this.likeItem.getItemid() != null) {
            formBodyBuilder = formBodyBuilder.a("itemid", this.likeItem.getItemid());
        }

        f.q postData = formBodyBuilder
                .b();

        // Request Builder
        f.a0.a_2 requestBuilder = new f.a0.a_2()
                .h( postData )   // post 時に必要
                .e("deviceid", getDeviceId())
                .a("User-Agent", getUserAgent())
                .a("apiVersion", AppConstants.API_VERSION.toString());
        // tokenService is sent only when a user id is stored.
        if (!TextUtils.isEmpty(UserPrefs.getUserId(context))) {
            requestBuilder = requestBuilder.a("tokenService", UserPrefs.getTokenService(context));
        }
        if (!TextUtils.isEmpty(UserPrefs.getUserId(context))) {
            requestBuilder = requestBuilder.a("userId", UserPrefs.getUserId(context));
        }
        // ensureFreshToken may start a refresh, but this header uses the token stored now.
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
            // Status handling runs before parsing, so a 401 triggers sign-out before the body is
            // read.
            res = client.b(req).l();

            // レスポンスの処理
            handleStatusCode(res.l());

            return new JSONObject(res.a().z());

        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        // The callback receives null on an IO or JSON failure.
        return null;
    }

    /**
     * like must be non-null, because doInBackground calls its getters directly.
     */
    public void start(LikeDto like, Context context, Activity activity) {
        this.likeItem = null;
        this.likeItem = like;
        setContext(context);
        this.activity = activity;
        execute();
    }
}
