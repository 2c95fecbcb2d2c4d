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
public class WatchUpdateLoader extends AsyncJsonLoader {

    /**
     * Set by load before execute. It must be non-null with a non-null user id.
     */
    private UserSettingsDto request;
    /**
     * コンストラクタ.
     */
    public WatchUpdateLoader(final AsyncJsonLoader.Callback callback) {
        super(callback);
    }
    /**
     * Posts an update to an existing watch. It sends the same optional fields as register, plus
     * the required seq and the optional updateMeta.
     */
    @Override
    protected JSONObject doInBackground(String... params) {

        JSONObject object = null;

        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https");
        uriBuilder.authority("api.item-alerts.example");
        uriBuilder.path("/general-api/watch/update");

        // seq comes from the user id and is mandatory. A null id throws here, outside the try
        // block.
        FormBody.Builder formBuilder = (new FormBody.Builder())
                .add("seq", request.getUserId().toString());
        // Optional fields are added only when non-null, so anything left null in the dto is not
        // sent at all.
        if (request.getLanguage() != null) {
            formBuilder = formBuilder.add("name", request.getLanguage());
        }
        if (request.getNotifyEnabled() != null) {
            formBuilder = formBuilder.add("switchAll", request.getNotifyEnabled().toString());
        }
        if (request.getSoundEnabled() != null) {
            formBuilder = formBuilder.add("switchTimeline", request.getSoundEnabled().toString());
        }
        if (request.getVibrateEnabled() != null) {
            formBuilder = formBuilder.add("switchPopup", request.getVibrateEnabled().toString());
        }
        if (request.getTimezone() != null) {
            formBuilder = formBuilder.add("kws", request.getTimezone());
        }
        if (request.getRegion() != null) {
            formBuilder = formBuilder.add("kwes", request.getRegion());
        }
        if (request.getRefreshToken() != null) {
            formBuilder = formBuilder.add("nickname", request.getRefreshToken());
        }
        if (request.getDeviceId() != null) {
            formBuilder = formBuilder.add("nicknameExs", request.getDeviceId());
        }
        // The token goes out both as the sve query parameter and as a form field.
        if (request.getToken() != null) {
            uriBuilder.appendQueryParameter("sve", request.getToken());
            formBuilder = formBuilder.add("sve", request.getToken());
        }
        if (request.getRetryCount() != null) {
            formBuilder = formBuilder.add("pmin", request.getRetryCount().toString());
        }
        if (request.getPageSize() != null) {
            formBuilder = formBuilder.add("pmax", request.getPageSize().toString());
        }
        if (request.getLocale() != null) {
            formBuilder = formBuilder.add("itemStatuses", request.getLocale());
        }
        if (request.getSchemaVersion() != null) {
            formBuilder = formBuilder.add("freeShipping", request.getSchemaVersion().toString());
        }
        // The dark mode value is sent under the key updateMeta, as its toString() text.
        if (request.getDarkMode() != null) {
            formBuilder = formBuilder.add("updateMeta", request.getDarkMode().toString());
        }
        FormBody formBody = formBuilder.build();

        // This is a POST. deviceid uses header(), which replaces, and the other headers are
        // appended.
        Request.Builder requestBuilder = (new Request.Builder())
                .post(formBody)
                .header("deviceid", getDeviceId())
                .addHeader("User-Agent", getUserAgent())
                .addHeader("apiVersion", AppConstants.X_API_VERSION_VALUE.toString());
        // The tokenService and userId headers are sent only when a user id is stored.
        if (!TextUtils.isEmpty(UserPrefs.getUserId(context))) {
            requestBuilder = requestBuilder.addHeader("tokenService", UserPrefs.getTokenService(context));
        }
        if (!TextUtils.isEmpty(UserPrefs.getUserId(context))) {
            requestBuilder = requestBuilder.addHeader("userId", UserPrefs.getUserId(context));
        }
        // ensureFreshToken runs for the check. The header value is read from UserPrefs.
        if (!TextUtils.isEmpty(ensureFreshToken())) {
            requestBuilder = requestBuilder.addHeader("fmwAccessToken", UserPrefs.getAccessToken(context));
        }
        String url = uriBuilder.build().toString();
        Log.d("url", url);

        Request req = requestBuilder.url(url).build();

        try {
            Response response = httpClient.newCall(req).execute();
            // The status goes to handleStatusCode first, and the body is then parsed into the
            // returned object.
            handleStatusCode(response.code());
            object = new JSONObject(response.body().string());
        } catch (IOException e) {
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
        // The dto is set before execute so the background call posts these values.
        this.request = dto;
        super.setContext(ctx);
        this.activity = act;
        super.execute();
    }
}
