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

public class DeviceTokenCheckLoader extends AsyncJsonLoader{
    private String deviceToken;
    private boolean allDevice;

    public DeviceTokenCheckLoader(Callback callback) {
        super(callback);
    }

    @Override
    protected JSONObject doInBackground(String... strings) {
        f.x.b_2 builder = new f.x.b_2();
        f.x client = builder.d(20, TimeUnit.SECONDS).f(20, TimeUnit.SECONDS).e(30, TimeUnit.SECONDS).a();

        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https")
                .authority("api.service.example")
                .path("/general-api/other/devicetoken/check");
        f.q body;
        // allDevice is sent as the text "true" or "false". deviceToken is sent exactly as passed
        // to load().
        body = new f.q.a_2().a("platform", "fcm-android").a("devicetoken", deviceToken)
                .a("allDevice",String.valueOf(allDevice)).b();

        f.a0.a_2 requestBuilder = new f.a0.a_2().h(body)
                .e("deviceid",getDeviceId())
                .a("User-Agent",getUserAgent()).a("apiVersion",AppConstants.FEEDBACK_TYPE_OTHER.toString());


        // Without a stored user id, neither tokenService nor userId is sent.
        if(!TextUtils.isEmpty(UserPrefs.getUserId(context))) {
            requestBuilder = requestBuilder.a("tokenService", UserPrefs.getTokenService(context));
        }
        if(!TextUtils.isEmpty(UserPrefs.getUserId(context))) {
            requestBuilder = requestBuilder.a("userId", UserPrefs.getUserId(context));
        }
        // The access token header value is read from UserPrefs after ensureFreshToken() has been
        // called.
        if(!TextUtils.isEmpty(ensureFreshToken())) {
            requestBuilder = requestBuilder.a("fmwAccessToken", UserPrefs.getAccessToken(context));
        }

        final String urlString = uriBuilder.build().toString();
        Log.d("url",urlString);
        final f.a0 request = requestBuilder.j(urlString).b();

        f.c0 response = null;

        // handleStatusCode sees the status before parsing. IOException and JSONException both lead
        // to the null return.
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
    /**
     * Assignment order does not matter here; all fields only need to be set before execute().
     */
    public void load(final Context context, final Activity activity, String deviceToken, boolean allDevice) {
        this.deviceToken = deviceToken;
        this.allDevice = allDevice;
        setContext(context);
        this.activity = activity;

        super.execute();
    }
}
