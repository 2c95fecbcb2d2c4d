package net.lanvevio.fmw.api;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import net.lanvevio.fmw.constants.AppConstants;
import net.lanvevio.fmw.storage.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountLoader extends AsyncJsonLoader {
    private Integer tokenService;
    private String accessToken;
    private boolean asSpareAccount;
    public AccountLoader(final Callback callback) {
        super(callback);
    }

    @Override
    protected JSONObject doInBackground(String... strings) {
        f.x.b_2 builder = new f.x.b_2();
        f.x client = builder.d(20, TimeUnit.SECONDS).f(20, TimeUnit.SECONDS).e(30, TimeUnit.SECONDS).a();

        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https")
                .authority("api.service.example")
                .path("/general-api/user/account");

        f.q body;
        // tokenService must be non-null or toString() throws. termsVer is always sent as "1".
        body = new f.q.a_2().a("accessToken", accessToken)
                .a("tokenService", tokenService.toString())
                .a("asSpareAccount", String.valueOf(asSpareAccount))
                .a("termsVer",String.valueOf(1)).b();

        f.a0.a_2 requestBuilder = new f.a0.a_2().h(body)
                .e("deviceid",getDeviceId())
                .a("User-Agent",getUserAgent()).a("apiVersion",AppConstants.FEEDBACK_TYPE_OTHER.toString());
        // The stored access token header is added only for a spare account. Otherwise only the
        // accessToken in the body identifies the user.
        if(asSpareAccount) {
            requestBuilder = requestBuilder.a("fmwAccessToken", UserPrefs.getAccessToken(context));
        }
        final String urlString = uriBuilder.build().toString();
        Log.d("url",urlString);
        final f.a0 request = requestBuilder.j(urlString).b();

        f.c0 response = null;
        // handleStatusCode runs before parsing. Any IOException or JSONException leads to the null
        // return.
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

    public void load(final Context context, final Activity activity, final Integer tokenService, final String accessToken, boolean asSpareAccount) {
        setContext(context);
        this.activity = activity;
        this.tokenService = tokenService;
        this.accessToken = accessToken;
        this.asSpareAccount = asSpareAccount;

        super.execute();
    }
}
