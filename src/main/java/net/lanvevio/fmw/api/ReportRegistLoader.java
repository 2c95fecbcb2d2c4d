/*
 * Sends a report as a form-encoded POST to the report registration endpoint. The form carries
 * type, message, appVersion, systemName and osVersion, taken from a ProfileDto. load stores the
 * dto, context and activity, then calls execute. The background step builds the form and headers,
 * sends the request, and returns the parsed JSON reply, or null if the request or the parsing
 * fails.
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
import net.lanvevio.fmw.dto.ProfileDto;
import net.lanvevio.fmw.storage.UserPrefs;

/**
 * report api.
 */
public class ReportRegistLoader extends AsyncJsonLoader {

    /**
     * Read in the background step without a null check, so load must supply a non-null dto.
     */
    private ProfileDto request;

    /**
     * コンストラクタ.
     */
    public ReportRegistLoader(final AsyncJsonLoader.Callback callback) {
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
        // The URL has no query parameters; all report data travels in the form body.
        uriBuilder.path("/general-api/report/regist");

        // All five fields are added without null checks, so the dto must carry every one of them.
        FormBody formBody = (new FormBody.Builder())
                .add("type", request.getType())
                .add("message", request.getMessage())
                .add("appVersion", request.getAppVersion())
                .add("systemName", request.getSystemName())
                .add("osVersion", request.getOsVersion())
                .build();

        // Calling post with the form body makes this a POST request with form-encoded content.
        Request.Builder requestBuilder = (new Request.Builder())
                .post(formBody)
                .header("deviceid", getDeviceId())
                .addHeader("User-Agent", getUserAgent())
                .addHeader("apiVersion", AppConstants.API_VERSION.toString());
        // The tokenService header depends only on whether a user id is stored.
        if (!TextUtils.isEmpty(UserPrefs.getUserId(context))) {
            requestBuilder = requestBuilder.addHeader("tokenService", UserPrefs.getTokenService(context));
        }
        if (!TextUtils.isEmpty(UserPrefs.getUserId(context))) {
            requestBuilder = requestBuilder.addHeader("userId", UserPrefs.getUserId(context));
        }
        // The header is sent when ensureFreshToken returns non-empty text; its value is read from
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
            // An I/O or JSON failure is printed and the method returns null.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }
    /**
     * 実行.
     */
    public void load(final Context ctx, final Activity act, final ProfileDto dto) {
        // The dto is stored before execute, so it is in place when the background step reads it.
        this.request = dto;
        super.setContext(ctx);
        this.activity = act;
        super.execute();
    }
}
