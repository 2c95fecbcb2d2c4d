/*
 * Updates an existing watch by POSTing a form to the watch update endpoint. The form always
 * carries the watch's seq, plus each optional UserSettingsDto field that is not null. The excluded
 * services are also added to the URL. load stores the dto, context and activity, then calls
 * execute. The background step builds the form and shared headers, sends the request, and returns
 * the parsed JSON reply, or null on an I/O or parse failure. A missing dto or seq throws before
 * any request is made.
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
public class WatchUpdateLoader extends AsyncJsonLoader {

    /**
     * Set by load before execute. It must be non-null with a non-null seq.
     */
    private UserSettingsDto request;
    /**
     * コンストラクタ.
     */
    public WatchUpdateLoader(final AsyncJsonLoader.Callback callback) {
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
        // Only the sve parameter can ever appear in this URL's query string.
        uriBuilder.path("/general-api/watch/update");

        // seq is mandatory. A null seq throws here, outside the try
        // block.
        FormBody.Builder formBuilder = (new FormBody.Builder())
                .add("seq", request.getSeq().toString());
        // Fields other than seq are optional and are sent only when not null, so a dto with only
        // seq set posts a form with just that field.
        if (request.getName() != null) {
            formBuilder = formBuilder.add("name", request.getName());
        }
        // The switches are sent as their toString text, for example false becomes "false".
        if (request.getSwitchAll() != null) {
            formBuilder = formBuilder.add("switchAll", request.getSwitchAll().toString());
        }
        if (request.getSwitchTimeline() != null) {
            formBuilder = formBuilder.add("switchTimeline", request.getSwitchTimeline().toString());
        }
        if (request.getSwitchPopup() != null) {
            formBuilder = formBuilder.add("switchPopup", request.getSwitchPopup().toString());
        }
        // The keyword and nickname keys are the same as those in the registration form.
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
        // The excluded services go out both as the sve query parameter and as a form field.
        if (request.getExcludeServices() != null) {
            uriBuilder.appendQueryParameter("sve", request.getExcludeServices());
            formBuilder = formBuilder.add("sve", request.getExcludeServices());
        }
        // Numeric bounds are posted as text, so a pmax of 5000 becomes "5000".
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
        // The updating mark is sent under the key updateMeta, as its toString() text.
        if (request.getUpdateMeta() != null) {
            formBuilder = formBuilder.add("updateMeta", request.getUpdateMeta().toString());
        }
        // The form is built once every optional field has been checked.
        FormBody formBody = formBuilder.build();

        // Calling post makes this a POST; deviceid is set with header() and the other headers are
        // appended.
        Request.Builder requestBuilder = (new Request.Builder())
                .post(formBody)
                .header("deviceid", getDeviceId())
                .addHeader("User-Agent", getUserAgent())
                .addHeader("apiVersion", AppConstants.API_VERSION.toString());
        // tokenService is sent only when a user id is stored.
        if (!TextUtils.isEmpty(UserPrefs.getUserId(context))) {
            requestBuilder = requestBuilder.addHeader("tokenService", UserPrefs.getTokenService(context));
        }
        if (!TextUtils.isEmpty(UserPrefs.getUserId(context))) {
            requestBuilder = requestBuilder.addHeader("userId", UserPrefs.getUserId(context));
        }
        // ensureFreshToken only gates this header; the token text comes from UserPrefs.
        if (!TextUtils.isEmpty(ensureFreshToken())) {
            requestBuilder = requestBuilder.addHeader("fmwAccessToken", UserPrefs.getAccessToken(context));
        }
        // The URL has a query string only when excluded services are present.
        String url = uriBuilder.build().toString();
        Log.d("url", url);

        Request req = requestBuilder.url(url).build();

        try {
            Response response = httpClient.newCall(req).execute();
            // The status code reaches handleStatusCode before the body is parsed.
            handleStatusCode(response.code());
            object = new JSONObject(response.body().string());
        } catch (IOException e) {
            // An I/O or JSON failure prints a stack trace and returns null.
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
        // The dto is assigned before execute so the background step sees its seq and fields.
        this.request = dto;
        super.setContext(ctx);
        this.activity = act;
        super.execute();
    }
}
