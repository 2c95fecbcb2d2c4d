/*
 * Exchanges a stored refresh token for a new access token by POSTing it as a form field to the
 * user accessToken endpoint, then hands back the parsed JSON reply. The work runs in the
 * background. load stores the context, activity and refresh token, then calls the inherited
 * execute(). doInBackground reads those fields, so they must be set before that call. A network
 * failure or a JSON parse failure both end in a null result.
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

public class AccessTokenLoader extends AsyncJsonLoader {
    /**
     * Set by load before execute(). It becomes the only form field of the request.
     */
    private String refreshToken;

    public AccessTokenLoader(final Callback callback) {
        super(callback);
    }

    @Override
    protected JSONObject doInBackground(String... strings) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // A new client is built for each call, with 20 s connect and read limits and a 30 s write
        // limit.
        OkHttpClient client = builder.connectTimeout(20, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).build();

        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https")
                .authority("api.service.example")
                .path("/general-api/user/accessToken");

        FormBody body;
        body = new FormBody.Builder().add("refreshToken", refreshToken).build();

        Request.Builder requestBuilder = new Request.Builder().post(body)
                .header("deviceid", getDeviceId())
                .addHeader("User-Agent",getUserAgent()).addHeader("apiVersion",AppConstants.API_VERSION.toString());

        // The check uses the inherited getAccessToken(), but the header value is read from
        // UserPrefs. The header is left off when getAccessToken() returns null or an empty string.
        if(!TextUtils.isEmpty(getAccessToken())) {
            requestBuilder = requestBuilder.addHeader("fmwAccessToken", UserPrefs.getAccessToken(context));
        }
        final String urlString = uriBuilder.build().toString();
        Log.d("url",urlString);
        final Request request = requestBuilder.url(urlString).build();

        Response response = null;
        try {
            // A synchronous call that blocks this background thread until a reply arrives or a
            // timeout occurs. A timeout surfaces as an IOException.
            response = client.newCall(request).execute();

            // Called before the body is parsed, so it sees the status even when the body later
            // fails to parse.
            handleStatusCode(response.code());

            JSONObject json = new JSONObject(response.body().string());

            return json;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only after an IOException or JSONException. Other runtime exceptions are not
        // caught here.
        return null;
    }

    public void load(final Context context, final Activity activity, String refreshToken) {
        setContext(context);
        this.activity = activity;
        this.refreshToken = refreshToken;

        super.execute();
    }
}
