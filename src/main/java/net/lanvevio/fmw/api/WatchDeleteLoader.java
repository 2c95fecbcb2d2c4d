/*
 * Deletes a watch by POSTing its seq, plus its name when one is present, as a form to the watch
 * delete endpoint. load stores the dto, context and activity, then calls execute. The background
 * step builds the form, adds the shared identity headers, sends the request, and returns the
 * parsed JSON reply. An I/O or parse failure returns null, while a missing dto or seq throws
 * before the request is made.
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

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import net.lanvevio.fmw.constants.AppConstants;
import net.lanvevio.fmw.dto.UserSettingsDto;
import net.lanvevio.fmw.storage.UserPrefs;

/**
 *  Json受信クラス
 */
public class WatchDeleteLoader extends AsyncJsonLoader {

    /**
     * Set by load before execute; it must be non-null and carry a non-null seq by the time the
     * background call runs.
     */
    private UserSettingsDto request;
    /**
     * コンストラクタ.
     */
    public WatchDeleteLoader(final AsyncJsonLoader.Callback callback) {
        super(callback);
    }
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
        // The URL has no query string; the watch is identified only by the form body.
        uriBuilder.path("/general-api/watch/delete");

        // The seq is required and goes out as "seq". A null seq throws here, outside the try
        // block, instead of producing a null result.
        FormBody.Builder formBuilder = (new FormBody.Builder())
                .add("seq", request.getSeq().toString());
        // The name is optional and is sent only when not null.
        if (request.getName() != null) {
            formBuilder = formBuilder.add("name", request.getName());
        }
        FormBody formBody = formBuilder.build();

        // Calling post makes this a POST; deviceid is set with header() and the other headers are
        // appended.
        Request.Builder requestBuilder = (new Request.Builder())
                .post(formBody)
                .header("deviceid", getDeviceId())
                .addHeader("User-Agent", getUserAgent())
                .addHeader("apiVersion", AppConstants.API_VERSION.toString());
        // The token service header is added only when a user id is stored.
        if (!TextUtils.isEmpty(UserPrefs.getUserId(context))) {
            requestBuilder = requestBuilder.addHeader("tokenService", UserPrefs.getTokenService(context));
        }
        if (!TextUtils.isEmpty(UserPrefs.getUserId(context))) {
            requestBuilder = requestBuilder.addHeader("userId", UserPrefs.getUserId(context));
        }
        // ensureFreshToken only decides whether the header is sent; the token text comes from
        // UserPrefs.
        if (!TextUtils.isEmpty(ensureFreshToken())) {
            requestBuilder = requestBuilder.addHeader("fmwAccessToken", UserPrefs.getAccessToken(context));
        }

        String url = uriBuilder.build().toString();
        Log.d("url", url);

        Request req = requestBuilder.url(url).build();

        try {
            Response response = httpClient.newCall(req).execute();
            // The status code goes to handleStatusCode before the body is parsed.
            handleStatusCode(response.code());
            object = new JSONObject(response.body().string());
        } catch (IOException e) {
            // On failure the stack trace is printed and null is returned.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }
    /**
     * 実行.
     */
    public void load(final Context ctx, final Activity act, final UserSettingsDto dto) {
        // The dto is assigned before execute so that the background step can read its seq.
        this.request = dto;
        super.setContext(ctx);
        this.activity = act;
        super.execute();
    }
}
