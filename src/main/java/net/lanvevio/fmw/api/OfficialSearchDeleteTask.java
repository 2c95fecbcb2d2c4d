/*
 * Sends a POST to the official-search delete endpoint in a background run and hands back the
 * parsed JSON reply. start stores the condition, context and activity, then calls the inherited
 * execute. doInBackground then builds the form, headers and URL and makes one blocking call. Only
 * the seq value of the condition is sent.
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
import net.lanvevio.fmw.dto.OfficialSearchDto;
import net.lanvevio.fmw.storage.UserPrefs;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OfficialSearchDeleteTask extends AsyncJsonLoader {
    /**
     * Set by start before execute. doInBackground reads only its seq, which must be non-null or
     * toString() throws before any request goes out.
     */
    private OfficialSearchDto officialCondition;

    public OfficialSearchDeleteTask(Callback callback) {
        super(callback);
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        // A fresh client is built for each run, with 20 s connect and read limits and a 30 s write
        // limit.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https")
                .authority("api.lanvevio.net")
                .path("/general-api/search/official/delete");

        FormBody formBody = new FormBody.Builder()
                .add("seq",officialCondition.getSeq().toString())
                .build();

        Request.Builder builder2 = new Request.Builder().post(formBody)
                .addHeader("deviceid", getDeviceId())
                .header("User-Agent", getUserAgent())
                .header("apiVersion", AppConstants.API_VERSION.toString());

        // tokenService is sent only when a user id is stored; the userId header below uses the
        // same test.
        if(!TextUtils.isEmpty(UserPrefs.getUserId(context))){
            builder2.header("tokenService", UserPrefs.getTokenService(context));
        }
        if(!TextUtils.isEmpty(UserPrefs.getUserId(context))){
            builder2.header("userId", UserPrefs.getUserId(context));
        }
        // Whether ensureFreshToken() returns non-empty text decides if the header goes out; the
        // value itself is then read from UserPrefs.getAccessToken.
        if(!TextUtils.isEmpty(ensureFreshToken())) {
            builder2.header("fmwAccessToken", UserPrefs.getAccessToken(context));
        }
        String url = builder.build().toString();
        Log.d("url", url);

        Request request = builder2
                .url(url)
                .build();

        try {
            Response response = client.newCall(request).execute();
            // An IOException from the call, or a JSONException from a body that is not a JSON
            // object, ends in a printed stack trace and a null result.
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

    public void start(OfficialSearchDto officialCondition, Activity activity,Context context) {
        this.officialCondition = officialCondition;
        setContext(context);
        this.activity=activity;
        super.execute();
    }
}
