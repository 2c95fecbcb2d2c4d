/*
 * Registers a new watch by POSTing the UserSettingsDto fields as a form to the watch registration
 * endpoint. Every form field is optional and is added only when not null. The excluded services
 * are also put on the URL. load takes the dto first, stores it with the context and activity, then
 * calls execute. The background step builds the form, URL and shared headers, sends the request,
 * and returns the parsed JSON reply, or null on an I/O or parse failure.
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
 * regist api.
 */
public class WatchRegistLoader extends AsyncJsonLoader {

    /**
     * Settings for the new watch, assigned by load. The background step calls its getters without
     * a null check, so it must be set.
     */
    private UserSettingsDto request;

    /**
     * コンストラクタ.
     */
    public WatchRegistLoader(final AsyncJsonLoader.Callback callback) {
        super(callback);
    }
    /**
     * Posts a new watch. Unlike update, it sends no seq, so the dto needs none.
     */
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
        uriBuilder.path("/general-api/watch/regist");

        // The form starts empty, so a dto with no fields set posts an empty form body.
        FormBody.Builder formBuilder = new FormBody.Builder();
        if (request.getName() != null) {
            formBuilder = formBuilder.add("name", request.getName());
        }
        // The switch values are sent as their toString text, for example true becomes "true".
        if (request.getSwitchAll() != null) {
            formBuilder = formBuilder.add("switchAll", request.getSwitchAll().toString());
        }
        if (request.getSwitchTimeline() != null) {
            formBuilder = formBuilder.add("switchTimeline", request.getSwitchTimeline().toString());
        }
        if (request.getSwitchPopup() != null) {
            formBuilder = formBuilder.add("switchPopup", request.getSwitchPopup().toString());
        }
        // The keyword and nickname fields use the same keys as the preview query: kws, kwes,
        // nickname and nicknameExs.
        if (request.getKws() != null) {
            formBuilder = formBuilder.add("kws", request.getKws());
        }
        if (request.getKwes() != null) {
            formBuilder = formBuilder.add("kwes", request.getKwes());
        }
        if (request.getNickname() != null) {
            formBuilder = formBuilder.add("nickname", request.getNickname());
        }
        if (request.getNicknameExs() != null) {
            formBuilder = formBuilder.add("nicknameExs", request.getNicknameExs());
        }
        if (request.getExcludeServices() != null) {
            // The excluded services are sent twice, as the sve query parameter and as the sve form field.
            uriBuilder.appendQueryParameter("sve", request.getExcludeServices());
            formBuilder = formBuilder.add("sve", request.getExcludeServices());
        }
        // Prices are sent as text, so a pmin of 1000 is posted as "1000".
        if (request.getPmin() != null) {
            formBuilder = formBuilder.add("pmin", request.getPmin().toString());
        }
        if (request.getPmax() != null) {
            formBuilder = formBuilder.add("pmax", request.getPmax().toString());
        }
        if (request.getItemStatuses() != null) {
            formBuilder = formBuilder.add("itemStatuses", request.getItemStatuses());
        }
        if (request.getFreeShipping() != null) {
            formBuilder = formBuilder.add("freeShipping", request.getFreeShipping().toString());
        }
        // The form is built only after every optional field has been considered.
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
        // ensureFreshToken decides whether the header is sent; the value is read from UserPrefs.
        if (!TextUtils.isEmpty(ensureFreshToken())) {
            requestBuilder = requestBuilder.addHeader("fmwAccessToken", UserPrefs.getAccessToken(context));
        }

        // The URL has a query string only when excluded services were given.
        String url = uriBuilder.build().toString();
        Log.d("url", url);

        Request req = requestBuilder.url(url).build();
        try {
            Response response = httpClient.newCall(req).execute();
            // The status code is handled before the body is parsed.
            handleStatusCode(response.code());
            object = new JSONObject(response.body().string());
        } catch (IOException e) {
            // Failures print a stack trace and return null.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }
    /**
     * 実行.
     */
    public void load(final UserSettingsDto dto, final Context ctx, final Activity act) {
        // The dto is stored before execute so the background step can read it.
        this.request = dto;
        super.setContext(ctx);
        this.activity = act;
        super.execute();
    }
}
