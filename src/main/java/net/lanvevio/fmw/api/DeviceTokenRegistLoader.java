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

public class DeviceTokenRegistLoader extends AsyncJsonLoader {

    private String deviceToken;

    public DeviceTokenRegistLoader(Callback callback) {
        super(callback);
    }

    @Override
    protected JSONObject doInBackground(String... strings) {
        // A null or empty token returns null before any request is made, which looks the same to
        // the caller as a failure.
        if(TextUtils.isEmpty(deviceToken)) {
            return null;
        }
            f.x.b_2 builder = new f.x.b_2();
        f.x client = builder.d(20, TimeUnit.SECONDS).f(20, TimeUnit.SECONDS).e(30, TimeUnit.SECONDS).a();

        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https")
                .authority("api.service.example")
                .path("/general-api/other/devicetoken/regist");
        f.q body;
        // Sends the same platform and devicetoken fields as the delete and check loaders.
        body = new f.q.a_2().a("platform", "fcm-android").a("devicetoken", deviceToken).b();


        f.a0.a_2 requestBuilder = new f.a0.a_2().h(body)
                .e("deviceid",getDeviceId())
                .a("User-Agent",getUserAgent()).a("apiVersion",AppConstants.FEEDBACK_TYPE_OTHER.toString());


        // Without a stored user id, neither tokenService nor userId goes out.
        if(!TextUtils.isEmpty(UserPrefs.getUserId(context))) {
            requestBuilder = requestBuilder.a("tokenService", UserPrefs.getTokenService(context));
        }
        if(!TextUtils.isEmpty(UserPrefs.getUserId(context))) {
            requestBuilder = requestBuilder.a("userId", UserPrefs.getUserId(context));
        }
        // The access token is read from UserPrefs after ensureFreshToken() has run; the header is
        // sent only when that call returns something non-empty.
        if(!TextUtils.isEmpty(ensureFreshToken())) {
            requestBuilder = requestBuilder.a("fmwAccessToken", UserPrefs.getAccessToken(context));
        }

        final String urlString = uriBuilder.build().toString();
        Log.d("url",urlString);
        final f.a0 request = requestBuilder.j(urlString).b();

        f.c0 response = null;

        // Network and JSON failures both reach the null return below.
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

    public void load(final Context context, final Activity activity, String deviceToken) {
        this.activity = activity;
        this.deviceToken = deviceToken;
        setContext(context);
        this.activity = activity;

        super.execute();
    }
}
