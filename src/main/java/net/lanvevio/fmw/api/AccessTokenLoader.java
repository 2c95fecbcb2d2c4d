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

import org.json.JSONException;
import org.json.JSONObject;

public class AccessTokenLoader extends AsyncJsonLoader {
    private String refreshToken;

    public AccessTokenLoader(final Callback callback) {
        super(callback);
    }

    @Override
    protected JSONObject doInBackground(String... strings) {
        f.x.b_2 builder = new f.x.b_2();
        f.x client = builder.d(20, TimeUnit.SECONDS).f(20, TimeUnit.SECONDS).e(30, TimeUnit.SECONDS).a();

        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https")
                .authority("api.service.example")
                .path("/general-api/user/accessToken");

        f.q body;
        // refreshToken is sent exactly as passed to load(); nothing here checks it for null or
        // empty.
        body = new f.q.a_2().a("refreshToken", refreshToken).b();

        f.a0.a_2 requestBuilder = new f.a0.a_2().h(body)
                .e("deviceid", getDeviceId())
                .a("User-Agent",getUserAgent()).a("apiVersion",AppConstants.FEEDBACK_TYPE_OTHER.toString());

        // This checks getAccessToken() rather than ensureFreshToken(), so no fresh-token step runs
        // here. No userId or tokenService headers are sent.
        if(!TextUtils.isEmpty(getAccessToken())) {
            requestBuilder = requestBuilder.a("fmwAccessToken", UserPrefs.getAccessToken(context));
        }
        final String urlString = uriBuilder.build().toString();
        Log.d("url",urlString);
        final f.a0 request = requestBuilder.j(urlString).b();

        f.c0 response = null;
        // IOException and JSONException both end in the null return below.
        try {
            response = client.b(request).l();

            handleStatusCode(response.l());

            JSONObject json = new JSONObject(response.a().z());

            return json;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public void load(final Context context, final Activity activity, String refreshToken) {
        setContext(context);
        this.activity = activity;
        this.refreshToken = refreshToken;

        super.execute();
    }
}
