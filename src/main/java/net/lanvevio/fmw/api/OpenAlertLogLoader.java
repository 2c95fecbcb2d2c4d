/*
 * Posts up to two sequence numbers to the user log openAlert endpoint and returns the parsed JSON
 * reply from a background run. load stores both sequence values, then the context and activity,
 * and calls the inherited execute(). doInBackground adds each sequence value to the form only when
 * it is non-null. Identity headers come from UserPrefs when a user id is stored. The access token
 * header is added when ensureFreshToken() returns a non-empty value. Network or parse failures
 * yield null.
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

/**
 * アラート開封ログ送信ローダー
 */
public class OpenAlertLogLoader extends AsyncJsonLoader {
    /**
     * Optional. A null value leaves the wSeq field out of the form rather than sending it empty.
     */
    private Long wSeq;
    /**
     * Optional in the same way as wSeq.
     */
    private Long tSeq;

    public OpenAlertLogLoader(final Callback callback) {
        super(callback);
    }

    @Override
    protected JSONObject doInBackground(String... strings) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        OkHttpClient client = builder.connectTimeout(20, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).build();


        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https")
                .authority("api.service.example")
                .path("/general-api/user/log/openAlert");

        FormBody.Builder formBodyBuilder;
        formBodyBuilder = new FormBody.Builder();
        // Each field is added on its own, so the body may hold both, one or none. For example,
        // wSeq 12 with tSeq null sends only wSeq=12, and both null sends an empty form.
        if(wSeq != null) {
            formBodyBuilder = formBodyBuilder.add("wSeq", wSeq.toString());
        }
        if(tSeq != null) {
            formBodyBuilder = formBodyBuilder.add("tSeq", tSeq.toString());
        }
        FormBody body = formBodyBuilder.build();

        Request.Builder requestBuilder = new Request.Builder().post(body)
                .header("deviceid",getDeviceId())
                .addHeader("User-Agent",getUserAgent()).addHeader("apiVersion",AppConstants.API_VERSION.toString());
        // Both identity headers depend on the stored user id, so they are sent together or not at
        // all.
        if(!TextUtils.isEmpty(UserPrefs.getUserId(context))) {
            requestBuilder = requestBuilder.addHeader("tokenService", UserPrefs.getTokenService(context));
        }
        if(!TextUtils.isEmpty(UserPrefs.getUserId(context))) {
            requestBuilder = requestBuilder.addHeader("userId", UserPrefs.getUserId(context));
        }
        // Only whether the result is empty decides whether the header is added. Its value is read
        // from UserPrefs.
        if(!TextUtils.isEmpty(ensureFreshToken())) {
            requestBuilder = requestBuilder.addHeader("fmwAccessToken", UserPrefs.getAccessToken(context));
        }

        final String urlString = uriBuilder.build().toString();
        Log.d("url",urlString);
        final Request request = requestBuilder.url(urlString).build();

        Response response = null;

        try {
            response = client.newCall(request).execute();

            // Called before parsing, so it receives the status code even if the body then fails to
            // parse.
            handleStatusCode(response.code());

            JSONObject json = new JSONObject(response.body().string());

            return json;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public void load(final Context context, final Activity activity, Long wSeq, Long tSeq) {
        this.wSeq = wSeq;
        this.tSeq = tSeq;

        setContext(context);
        this.activity = activity;

        super.execute();
    }
}
