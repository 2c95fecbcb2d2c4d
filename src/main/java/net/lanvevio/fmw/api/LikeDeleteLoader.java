/*
 * Posts a request to delete the like described by likeItem and returns the server's JSON reply, or
 * null on a network or parse error. start stores the LikeDto, context and activity and then
 * executes, so doInBackground sees them set. The request has a fresh OkHttp client, a form with
 * service and itemid, and device, user and token headers. The status code goes to handleStatusCode
 * before the body is parsed.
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
import net.lanvevio.fmw.dto.LikeDto;
import net.lanvevio.fmw.storage.UserPrefs;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LikeDeleteLoader extends AsyncJsonLoader {

    /**
     * Dereferenced without a check on the background thread, so start must not be given null.
     */
    private LikeDto likeItem;

    public LikeDeleteLoader(Callback callback) {
        super(callback);
    }

    @Override
    protected  JSONObject doInBackground(String... params) {

        // OkHttp クライアント
        OkHttpClient.Builder builder;
        builder = new OkHttpClient.Builder();
        OkHttpClient client;
        // A new client is built for every request, with 20-second connect and read timeouts and a
        // 30-second write timeout.
        client = builder.connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        // api url に付与するためのビルダ -------------
        // Url Builder
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https");
        uriBuilder.authority( "api.service.example" );
        uriBuilder.path( "/general-api/like/delete" );

        // post に加えるパラメータの準備  ---------
        // Post Builder
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        // Null fields are left out of the form rather than sent empty; for example a like with
        // service set and itemid null sends only the service field.
        if (this.likeItem.getService() != null) {
            formBodyBuilder = formBodyBuilder.add("service", this.likeItem.getService());
        }
        if (this.likeItem.getItemid() != null) {
            formBodyBuilder = formBodyBuilder.add("itemid", this.likeItem.getItemid());
        }

        FormBody postData = formBodyBuilder
                .build();

        // Request Builder
        Request.Builder requestBuilder = new Request.Builder()
                .post( postData )   // post 時に必要
                .header("deviceid", getDeviceId())
                .addHeader("User-Agent", getUserAgent())
                .addHeader("apiVersion", AppConstants.API_VERSION.toString());
        // tokenService is gated on the user id being non-empty, not on its own value, so it and
        // userId are sent together or not at all.
        if (!TextUtils.isEmpty(UserPrefs.getUserId(context))) {
            requestBuilder = requestBuilder.addHeader("tokenService", UserPrefs.getTokenService(context));
        }
        if (!TextUtils.isEmpty(UserPrefs.getUserId(context))) {
            requestBuilder = requestBuilder.addHeader("userId", UserPrefs.getUserId(context));
        }
        // ensureFreshToken may start a refresh, but the header value is read from UserPrefs again
        // rather than taken from its return value.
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
            // The status is handled before the body is parsed, so a 401 triggers sign-out even
            // when the body is not valid JSON.
            res = client.newCall(req).execute();

            // レスポンスの処理
            handleStatusCode(res.code());

            return new JSONObject(res.body().string());

        } catch (IOException | JSONException e) {
            // Only IOException and JSONException become a null result here; other exceptions are
            // not caught by this method.
            e.printStackTrace();
        }
        return null;
    }

    public void start(LikeDto like, Context context, Activity activity) {
        this.likeItem = like;
        setContext(context);
        this.activity = activity;
        execute();
    }
}
