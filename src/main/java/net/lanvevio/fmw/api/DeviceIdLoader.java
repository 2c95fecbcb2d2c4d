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

public class DeviceIdLoader extends AsyncJsonLoader {
    private String deviceId;
    private String deviceIdNew;

    public DeviceIdLoader(Callback callback) {
        super(callback);
    }

    @Override
    protected JSONObject doInBackground(String... strings) {
        f.x.b_2 builder = new f.x.b_2();
        f.x client = builder.d(20, TimeUnit.SECONDS).f(20, TimeUnit.SECONDS).e(30, TimeUnit.SECONDS).a();

        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https")
                .authority("api.service.example")
                .path("/general-api/user/deviceid");

        f.q body;
        // The body is sent with no fields; everything this request needs is carried in headers.
        body = new f.q.a_2().b();

        // The deviceid header uses the deviceId passed to load(), not getDeviceId(). deviceidNew
        // carries the second value passed to load().
        f.a0.a_2 requestBuilder = new f.a0.a_2().h(body)
                .e("deviceid", this.deviceId)
                .a("User-Agent",getUserAgent())
                .a("deviceidNew",deviceIdNew)
                .a("apiVersion",AppConstants.FEEDBACK_TYPE_OTHER.toString());
        // tokenService and userId both depend on a stored user id, so they are sent together or
        // not at all.
        if(!TextUtils.isEmpty(UserPrefs.getUserId(context))) {
            requestBuilder = requestBuilder.a("tokenService", UserPrefs.getTokenService(context));
        }
        if(!TextUtils.isEmpty(UserPrefs.getUserId(context))) {
            requestBuilder = requestBuilder.a("userId", UserPrefs.getUserId(context));
        }
        // The header value is read from UserPrefs after ensureFreshToken() has been called.
        if(!TextUtils.isEmpty(ensureFreshToken())) {
            requestBuilder = requestBuilder.a("fmwAccessToken", UserPrefs.getAccessToken(context));
        }

        final String urlString = uriBuilder.build().toString();
        Log.d("url",urlString);
        final f.a0 request = requestBuilder.j(urlString).b();

        f.c0 response = null;
        // Network and JSON failures both end in the null return below.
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

    public void load(final Context context, final Activity activity, final String deviceId, final String deviceIdNew) {
        setContext(context);
        this.activity = activity;
        this.deviceId = deviceId;
        this.deviceIdNew = deviceIdNew;

        super.execute();
    }
}
