/*
 * Posts an access token and its token service to the user account endpoint and returns the parsed
 * JSON reply from a background run. load records the context, activity, token service, token and
 * spare-account flag, then starts the inherited execute(). doInBackground builds the form from
 * those fields. The spare-account flag sets a form field and also decides whether the stored
 * fmwAccessToken header is attached. IO and JSON failures end in null.
 */
package net.lanvevio.fmw.api;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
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

public class AccountLoader extends AsyncJsonLoader {
    /**
     * Must be non-null when the request is built. Calling toString() on a null Integer throws a
     * NullPointerException, and the catch blocks do not handle that exception.
     */
    private Integer tokenService;
    private String accessToken;
    private boolean asSpareAccount;
    public AccountLoader(final Callback callback) {
        super(callback);
    }

    @Override
    protected JSONObject doInBackground(String... strings) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        OkHttpClient client = builder.connectTimeout(20, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).build();

        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https")
                .authority("api.service.example")
                .path("/general-api/user/account");

        FormBody body;
        // String.valueOf turns the flag into "true" or "false". termsVer is always sent as "1".
        body = new FormBody.Builder().add("accessToken", accessToken)
                .add("tokenService", tokenService.toString())
                .add("asSpareAccount", String.valueOf(asSpareAccount))
                .add("termsVer",String.valueOf(1)).build();

        Request.Builder requestBuilder = new Request.Builder().post(body)
                .header("deviceid",getDeviceId())
                .addHeader("User-Agent",getUserAgent()).addHeader("apiVersion",AppConstants.API_VERSION.toString());
        // Only a spare-account request carries the access token saved in UserPrefs. Any other
        // request sends just the token in the body.
        if(asSpareAccount) {
            requestBuilder = requestBuilder.addHeader("fmwAccessToken", UserPrefs.getAccessToken(context));
        }
        final String urlString = uriBuilder.build().toString();
        Log.d("url",urlString);
        final Request request = requestBuilder.url(urlString).build();

        Response response = null;
        try {
            response = client.newCall(request).execute();

            handleStatusCode(response.code());

            // The whole body is read as one string and must be a JSON object. A JSON array or
            // plain text raises a JSONException, and the method then returns null.
            JSONObject json = new JSONObject(response.body().string());

            return json;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public void load(final Context context, final Activity activity, final Integer tokenService, final String accessToken, boolean asSpareAccount) {
        setContext(context);
        this.activity = activity;
        this.tokenService = tokenService;
        this.accessToken = accessToken;
        this.asSpareAccount = asSpareAccount;

        super.execute();
    }
}
