/*
 * Asks the preview endpoint which items a watch setting would match, sending the UserSettingsDto
 * fields as query parameters on a GET request. load stores the context, activity and dto, then
 * calls execute. The background step returns null if no dto is set. Otherwise it builds the URL
 * from the non-null fields, adds the shared identity headers, and returns the parsed JSON reply,
 * or null on an I/O or parse failure. Unlike the official search, it has nickname filters and
 * excluded services, and no sort or paging keys.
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

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import net.lanvevio.fmw.constants.AppConstants;
import net.lanvevio.fmw.dto.UserSettingsDto;
import net.lanvevio.fmw.storage.UserPrefs;

/**
 * preview api.
 */
public class PreviewItemLoader extends AsyncJsonLoader {

    /**
     * Watch settings to preview; assigned by load. A null value stops the background step before
     * any request is made.
     */
    private UserSettingsDto request;

    /**
     * コンストラクタ.
     */
    public PreviewItemLoader(final AsyncJsonLoader.Callback callback) {
        super(callback);
    }
    @Override
    protected JSONObject doInBackground(String... params) {

        // The null check comes before any getter is used, so a missing dto gives a null result
        // instead of an exception.
        if (request == null) {
            Log.e("PreviewListLoader", "dto is null.");
            return null;
        }

        JSONObject object = null;

        // Only the write timeout is set (20 s); connect and read use OkHttp's defaults.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();

        Uri.Builder uriBuilder = new Uri.Builder();

        uriBuilder.scheme("https");
        uriBuilder.authority("api.item-alerts.example");
        uriBuilder.path("/preview-api/preview/item");
        // Each parameter is added only when non-null. The keys match the register form.
        if (request.getKws() != null) {
            uriBuilder.appendQueryParameter("kws", request.getKws());
        }
        if (request.getKwes() != null) {
            uriBuilder.appendQueryParameter("kwes", request.getKwes());
        }
        if (request.getNickname() != null) {
            uriBuilder.appendQueryParameter("nickname", request.getNickname());
        }
        if (request.getNicknameExs() != null) {
            uriBuilder.appendQueryParameter("nicknameExs", request.getNicknameExs());
        }
        // The excluded services are sent under the short key sve.
        if (request.getExcludeServices() != null) {
            uriBuilder.appendQueryParameter("sve", request.getExcludeServices());
        }
        // Numbers are sent as their toString text, so a pmax of 5000 becomes pmax=5000.
        if (request.getPmin() != null) {
            uriBuilder.appendQueryParameter("pmin", request.getPmin().toString());
        }
        if (request.getPmax() != null) {
            uriBuilder.appendQueryParameter("pmax", request.getPmax().toString());
        }
        if (request.getItemStatuses() != null) {
            uriBuilder.appendQueryParameter("itemStatuses", request.getItemStatuses());
        }
        if (request.getFreeShipping() != null) {
            uriBuilder.appendQueryParameter("freeShipping", request.getFreeShipping().toString());
        }

        // deviceid is set with header(); User-Agent and apiVersion are appended.
        Request.Builder reqBuilder = (new Request.Builder())
                .header("deviceid", getDeviceId())
                .addHeader("User-Agent", getUserAgent())
                .addHeader("apiVersion", AppConstants.API_VERSION.toString());
        // The token service header depends on a stored user id, not on the token service value.
        if (!TextUtils.isEmpty(UserPrefs.getUserId(context))) {
            reqBuilder = reqBuilder.addHeader("tokenService", UserPrefs.getTokenService(context));
        }
        if (!TextUtils.isEmpty(UserPrefs.getUserId(context))) {
            reqBuilder = reqBuilder.addHeader("userId", UserPrefs.getUserId(context));
        }
        // ensureFreshToken only gates this header; the token value comes from UserPrefs.
        if (!TextUtils.isEmpty(ensureFreshToken())) {
            reqBuilder = reqBuilder.addHeader("fmwAccessToken", UserPrefs.getAccessToken(context));
        }
        String url = uriBuilder.build().toString();
        Log.d("url", url);
        Request req = reqBuilder.url(url).build();

        try {
            Response response = httpClient.newCall(req).execute();
            // The status code reaches handleStatusCode before the body is parsed.
            handleStatusCode(response.code());
            object = new JSONObject(response.body().string());
        } catch (IOException e) {
            // Either failure prints a stack trace and returns null.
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
        // The fields are set before execute because the background step reads them.
        super.setContext(ctx);
        this.activity = act;
        this.request = dto;
        super.execute();
    }
}
