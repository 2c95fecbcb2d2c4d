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

/**
 * タイムライン削除ローダー
 */
public class TimelineDeleteLoader extends AsyncJsonLoader {
    /**
     * Set only by load(), and must be non-null before doInBackground runs, because it is sent with
     * toString().
     */
    private Long seq;

    public TimelineDeleteLoader(final Callback callback) {
        super(callback);
    }

    @Override
    protected JSONObject doInBackground(String... strings) {

        f.x.b_2 builder = new f.x.b_2();
        f.x client = builder.d(20, TimeUnit.SECONDS).f(20, TimeUnit.SECONDS).e(30, TimeUnit.SECONDS).a();


        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https")
                .authority("api.service.example")
                .path("/general-api/timeline/delete");
        f.q body;
        // A null seq throws NullPointerException here. The value goes out as its decimal string,
        // so 42L is sent as "42".
        body = new f.q.a_2().a("platform", "fcm-android").a("seq", seq.toString()).b();

        f.a0.a_2 requestBuilder = new f.a0.a_2().h(body)
                .e("deviceid",getDeviceId())
                .a("User-Agent",getUserAgent()).a("apiVersion",AppConstants.FEEDBACK_TYPE_OTHER.toString());
        // Both tokenService and userId depend on a stored user id, so a device with no user id
        // sends neither header.
        if(!TextUtils.isEmpty(UserPrefs.getUserId(context))) {
            requestBuilder = requestBuilder.a("tokenService", UserPrefs.getTokenService(context));
        }
        if(!TextUtils.isEmpty(UserPrefs.getUserId(context))) {
            requestBuilder = requestBuilder.a("userId", UserPrefs.getUserId(context));
        }
        // Only whether ensureFreshToken() returns something is checked. The header value itself is
        // read from UserPrefs after that call.
        if(!TextUtils.isEmpty(ensureFreshToken())) {
            requestBuilder = requestBuilder.a("fmwAccessToken", UserPrefs.getAccessToken(context));
        }

        final String urlString = uriBuilder.build().toString();
        Log.d("url",urlString);
        final f.a0 request = requestBuilder.j(urlString).b();

        f.c0 response = null;

        // Any IOException or JSONException ends in the null return below, so the caller gets null
        // for both network and parse failures.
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
     * All fields are assigned before execute() because doInBackground reads them.
     */
    public void load(final Context context, final Activity activity, Long seq) {
        setContext(context);
        this.activity = activity;
        this.seq = seq;

        super.execute();
    }
}
