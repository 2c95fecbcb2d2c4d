/*
 * Fetches the list of official searches with a GET, since the builder never sets a method, and
 * returns the parsed JSON object. The page window comes from two AppConstants values added as from
 * and count query parameters. start sets the context and activity and then calls the inherited
 * execute, after which doInBackground makes one blocking call on the request it builds.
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

public class OfficialSearchListTask extends AsyncJsonLoader {

    public OfficialSearchListTask(Callback callback) {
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
                .path("/general-api/search/official/list");
        // Both values are appended in this order, so the URL ends ?from=<from>&count=<count>, with
        // Uri.Builder encoding each value.
        builder.appendQueryParameter("from", AppConstants.OFFICIAL_SEARCH_LIST_FROM.toString());
        builder.appendQueryParameter("count", AppConstants.OFFICIAL_SEARCH_LIST_COUNT.toString());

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
        // The header is added only when ensureFreshToken() returns non-empty text, but its value
        // comes from UserPrefs.getAccessToken.
        if(!TextUtils.isEmpty(ensureFreshToken())) {
            builder2.header("fmwAccessToken", UserPrefs.getAccessToken(context));
        }
        String url = builder.build().toString();
        Log.d("url", url);

        Request request = builder2
                .url(url)
                .build();

        // Unlike the sibling tasks, this one also catches any other Exception, and each is logged
        // under the same tag. Every failure path returns null.
        try {
            Response response = client.newCall(request).execute();
            handleStatusCode(response.code());
            JSONObject jo = new JSONObject(response.body().string());
            return jo;
        } catch (IOException ioe) {
            Log.e("SearchOfficialListLoade", ioe.getMessage(), ioe);
        } catch (JSONException je) {
            Log.e("SearchOfficialListLoade", je.getMessage(), je);
        } catch (Exception e) {
            Log.e("SearchOfficialListLoade", e.getMessage(), e);
        }
        return null;
    }

    /**
     * The context is set before execute so that doInBackground can read the stored user id and
     * tokens.
     */
    public void start(Context context, Activity activity) {
        setContext(context);
        this.activity=activity;
        super.execute();
    }
}
