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
 * アラート開封ログ送信ローダー
 */
public class OpenAlertLogLoader extends AsyncJsonLoader {
    private Long wSeq;
    private Long tSeq;

    public OpenAlertLogLoader(final Callback callback) {
        super(callback);
    }

    @Override
    protected JSONObject doInBackground(String... strings) {

        f.x.b_2 builder = new f.x.b_2();
        f.x client = builder.d(20, TimeUnit.SECONDS).f(20, TimeUnit.SECONDS).e(30, TimeUnit.SECONDS).a();


        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https")
                .authority("api.service.example")
                .path("/general-api/user/log/openAlert");

        // The builder is kept separate so that each field can be added on its own condition.
        f.q.a_2 tmpBody;
        tmpBody = new f.q.a_2();
        // Each sequence is added only when it is non-null. With both null, the request still goes
        // out with an empty body.
        if(wSeq != null) {
            tmpBody = tmpBody.a("wSeq", wSeq.toString());
        }
        if(tSeq != null) {
            tmpBody = tmpBody.a("tSeq", tSeq.toString());
        }
        f.q body = tmpBody.b();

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
        // The access token is read from UserPrefs after ensureFreshToken(); that call's return
        // value only decides whether the header is added.
        if(!TextUtils.isEmpty(ensureFreshToken())) {
            requestBuilder = requestBuilder.a("fmwAccessToken", UserPrefs.getAccessToken(context));
        }

        final String urlString = uriBuilder.build().toString();
        Log.d("url",urlString);
        final f.a0 request = requestBuilder.j(urlString).b();

        f.c0 response = null;

        // IOException and JSONException are caught and end in the null return below.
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
     * Either sequence may be null, in which case its field is left out of the body.
     */
    public void load(final Context context, final Activity activity, Long wSeq, Long tSeq) {
        this.wSeq = wSeq;
        this.tSeq = tSeq;

        setContext(context);
        this.activity = activity;

        super.execute();
    }
}
