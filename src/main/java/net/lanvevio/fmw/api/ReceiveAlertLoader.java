/*
 * Posts the received-alert sequence numbers to the alert log path and returns the server's JSON
 * reply, or null on a network or parse error. start stores the two optional sequences together
 * with context and activity and then executes. doInBackground adds each sequence only if it is set
 * and attaches the device, user and token headers. It passes the status to handleStatusCode before
 * parsing.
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

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveAlertLoader extends AsyncJsonLoader {

    /**
     * Sent as wSeq, and tSequence as tSeq; a null value leaves its field out.
     */
    private Long wSequence;
    private Long tSequence;

    public ReceiveAlertLoader(Callback callback) {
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
        uriBuilder.path( "/general-api/user/log/receiveAlert" );

        // post に加えるパラメータの準備  ---------
        // Post Builder
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        // With both sequences null the POST still goes out with an empty form; for example
        // wSequence 42 and tSequence null sends only wSeq=42.
        if (wSequence != null) {
            formBodyBuilder = formBodyBuilder.add("wSeq", wSequence.toString());
        }
        if (tSequence != null) {
            formBodyBuilder = formBodyBuilder.add("tSeq", tSequence.toString());
        }

        FormBody postData = formBodyBuilder
                .build();

        // Request Builder
        Request.Builder requestBuilder = new Request.Builder()
                .post( postData )   // post 時に必要
                .header("deviceid", getDeviceId())
                .addHeader("User-Agent", getUserAgent())
                .addHeader("apiVersion", AppConstants.API_VERSION.toString());
        // Both user headers are gated on the user id alone, so they are sent together or not at
        // all.
        if (!TextUtils.isEmpty(UserPrefs.getUserId(context))) {
            requestBuilder = requestBuilder.addHeader("tokenService", UserPrefs.getTokenService(context));
        }
        if (!TextUtils.isEmpty(UserPrefs.getUserId(context))) {
            requestBuilder = requestBuilder.addHeader("userId", UserPrefs.getUserId(context));
        }
        // The token header takes the value stored after ensureFreshToken runs, which may have
        // started a refresh.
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
            // The status is handled before parsing, so a 401 signs out even when the body is not
            // JSON.
            res = client.newCall(req).execute();

            // レスポンスの処理
            handleStatusCode(res.code());

            return new JSONObject(res.body().string());

        } catch (IOException | JSONException e) {
            // IOException and JSONException give a null result; other exceptions are not caught
            // here.
            e.printStackTrace();
        }
        return null;
    }

    public void start(Context context, Activity activity, Long wSequence, Long tSequence) {
        // SequenceはNULLでもよい
        this.wSequence = wSequence;
        this.tSequence = tSequence;

        // The fields are assigned before execute so the background thread reads them; an instance
        // can be executed only once.
        setContext(context);
        this.activity = activity;
        execute();
    }
}
