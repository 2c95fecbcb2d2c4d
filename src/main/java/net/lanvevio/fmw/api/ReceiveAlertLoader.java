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

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveAlertLoader extends AsyncJsonLoader {

    /**
     * Both sequences are optional; a null one leaves its form field out.
     */
    private Long wSequence;
    private Long tSequence;

    public ReceiveAlertLoader(Callback callback) {
        super(callback);
    }

    @Override
    protected  JSONObject doInBackground(String... params) {

        // OkHttp クライアント
        f.x.b_2 builder;
        builder = new f.x.b_2();
        f.x client;
        // The timeout values are in seconds. A new client is built for every request.
        client = builder.d(20, TimeUnit.SECONDS)
                .f(20, TimeUnit.SECONDS)
                .e(30, TimeUnit.SECONDS)
                .a();

        // api url に付与するためのビルダ -------------
        // Url Builder
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https");
        uriBuilder.authority( "api.service.example" );
        uriBuilder.path( "/general-api/user/log/receiveAlert" );

        // post に加えるパラメータの準備  ---------
        // Post Builder
        f.q.a_2 formBodyBuilder = new f.q.a_2();
        if (wSequence != null) {
            formBodyBuilder = formBodyBuilder.a("wSeq", wSequence.toString());
        }
        if (tSequence != null) {
            formBodyBuilder = formBodyBuilder.a("tSeq", tSequence.toString());
        }

        f.q postData = formBodyBuilder
                .b();

        // Request Builder
        f.a0.a_2 requestBuilder = new f.a0.a_2()
                .h( postData )   // post 時に必要
                .e("deviceid", getDeviceId())
                .a("User-Agent", getUserAgent())
                .a("apiVersion", AppConstants.API_VERSION.toString());
        // tokenService is added only when a user id is stored.
        if (!TextUtils.isEmpty(UserPrefs.getUserId(context))) {
            requestBuilder = requestBuilder.a("tokenService", UserPrefs.getTokenService(context));
        }
        if (!TextUtils.isEmpty(UserPrefs.getUserId(context))) {
            requestBuilder = requestBuilder.a("userId", UserPrefs.getUserId(context));
        }
        // ensureFreshToken may start a background refresh. The header then uses whatever token is
        // stored at this moment.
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
            // The status is handled before parsing, so a 401 signs out and still lets the body be
            // parsed and returned.
            res = client.b(req).l();

            // レスポンスの処理
            handleStatusCode(res.l());

            return new JSONObject(res.a().z());

        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        // Any IO or JSON failure reaches the callback as null.
        return null;
    }

    /**
     * The fields are set before execute so that doInBackground sees them. An AsyncTask runs only
     * once, so each start needs a new loader.
     */
    public void start(Context context, Activity activity, Long wSequence, Long tSequence) {
        // SequenceはNULLでもよい
        this.wSequence = wSequence;
        this.tSequence = tSequence;

        setContext(context);
        this.activity = activity;
        execute();
    }
}
