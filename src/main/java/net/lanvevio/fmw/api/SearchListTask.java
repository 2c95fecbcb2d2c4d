/*
 * Loads the user's saved searches with a GET to the list2 path and returns the reply as a JSON
 * object. No condition is needed: start only records the context and activity before the inherited
 * execute. doInBackground builds the request from AppConstants and UserPrefs.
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

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchListTask extends AsyncJsonLoader {


    public SearchListTask(Callback callback) {
        super(callback);
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https")
                .authority("api.lanvevio.net")
                .path("/general-api/search/list2");
        // from and count come from LIST_FROM and LIST_COUNT, which are separate from the
        // official-search constants. The page window is therefore set in AppConstants and not by
        // the caller.
        builder.appendQueryParameter("from", AppConstants.LIST_FROM.toString());
        builder.appendQueryParameter("count", AppConstants.LIST_COUNT.toString());

        // No method is set on the builder, so the request goes out as a GET.
        Request.Builder builder2 = new Request.Builder()
                .addHeader("deviceid", getDeviceId())
                .header("User-Agent", getUserAgent())
                .header("apiVersion", AppConstants.API_VERSION.toString());

        if(!TextUtils.isEmpty(UserPrefs.getUserId(context))){
            builder2.header("tokenService", UserPrefs.getTokenService(context));
        }
        if(!TextUtils.isEmpty(UserPrefs.getUserId(context))){
            builder2.header("userId", UserPrefs.getUserId(context));
        }
        // The access token is attached only when ensureFreshToken() gives non-empty text; the
        // header value itself comes from UserPrefs.
        if(!TextUtils.isEmpty(ensureFreshToken())) {
            builder2.header("fmwAccessToken", UserPrefs.getAccessToken(context));
        }
        String url = builder.build().toString();
        Log.d("url", url);

        Request request = builder2
                .url(url)
                .build();

        // An IOException or JSONException is printed, and the method falls through to return null.
        try {
            Response response = client.newCall(request).execute();
            handleStatusCode(response.code());
            JSONObject jo = new JSONObject(response.body().string());
            return jo;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void start(Context context, Activity activity) {
        setContext(context);
        this.activity=activity;
        super.execute();
    }
}
