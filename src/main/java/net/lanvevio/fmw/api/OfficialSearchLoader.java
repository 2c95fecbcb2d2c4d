/*
 * Runs an official search by turning an OfficialSearchDto into query parameters on a GET request
 * to the search endpoint. load stores the dto, context and activity, then calls execute. The
 * background step returns null at once if no dto was set. Otherwise it appends only the dto fields
 * that are not null, adds the shared identity headers, sends the request and parses the reply as
 * JSON. An I/O or JSON failure also gives null.
 */
package net.lanvevio.fmw.api;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import net.lanvevio.fmw.constants.AppConstants;
import net.lanvevio.fmw.dto.OfficialSearchDto;
import net.lanvevio.fmw.storage.UserPrefs;

/**
 * official search api.
 */
public class OfficialSearchLoader extends AsyncJsonLoader {

    /**
     * Search criteria supplied by load. If it is null, the background step logs an error and
     * returns null without making a request.
     */
    private OfficialSearchDto request;

    /**
     * コンストラクタ.
     */
    public OfficialSearchLoader(final AsyncJsonLoader.Callback callback) {
        super(callback);
    }
    @Override
    protected JSONObject doInBackground(String... params) {

        // This guard comes before any getter is called, so a missing dto gives a null result
        // instead of an exception.
        if (request == null) {
            Log.e("", "dto is null.");
            return null;
        }

        JSONObject object = null;
        // Only the write timeout is set (20 s); the connect and read timeouts stay at OkHttp's
        // defaults.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();

        Uri.Builder uriBuilder = new Uri.Builder();

        uriBuilder.scheme("https");
        uriBuilder.authority("api.item-alerts.example");
        uriBuilder.path("/general-api/search/official/search");
        // Each criterion is optional. A null getter leaves its key out of the URL, so the server
        // receives no key at all rather than an empty value. Uri.Builder percent-encodes values,
        // so kws "red bag" is sent as kws=red%20bag.
        if (request.getKws() != null) {
            uriBuilder.appendQueryParameter("kws", request.getKws());
        }
        if (request.getKwes() != null) {
            uriBuilder.appendQueryParameter("kwes", request.getKwes());
        }
        // The service goes out as sv.
        if (request.getService() != null) {
            uriBuilder.appendQueryParameter("sv", request.getService());
        }
        // Numeric criteria are sent as their toString text, so a pmin of 1000 becomes pmin=1000.
        if (request.getPmin() != null) {
            uriBuilder.appendQueryParameter("pmin", request.getPmin().toString());
        }
        if (request.getPmax() != null) {
            uriBuilder.appendQueryParameter("pmax", request.getPmax().toString());
        }
        if (request.getItemStatuses() != null) {
            uriBuilder.appendQueryParameter("itemStatuses", request.getItemStatuses());
        }
        if (request.getFreeShipping() != null) {
            uriBuilder.appendQueryParameter("freeShipping", request.getFreeShipping().toString());
        }
        if (request.getSalesStatus() != null) {
            uriBuilder.appendQueryParameter("salesStatus", request.getSalesStatus().toString());
        }
        // The value from getSortKey is sent under the query key sort.
        if (request.getSortKey() != null) {
            uriBuilder.appendQueryParameter("sort", request.getSortKey());
        }
        // page and start are checked separately, so both are sent when both are set.
        if (request.getPage() != null) {
            uriBuilder.appendQueryParameter("page", request.getPage().toString());
        }
        if (request.getStart() != null) {
            uriBuilder.appendQueryParameter("start", request.getStart().toString());
        }

        // header() sets deviceid, replacing any earlier value, and addHeader appends the rest.
        Request.Builder requestBuilder = (new Request.Builder())
                .header("deviceid", getDeviceId())
                .addHeader("User-Agent", getUserAgent())
                .addHeader("apiVersion", AppConstants.API_VERSION.toString());
        // Added only when a user id is stored, as in the other loaders.
        if (!TextUtils.isEmpty(UserPrefs.getUserId(context))) {
            requestBuilder = requestBuilder.addHeader("tokenService", UserPrefs.getTokenService(context));
        }
        if (!TextUtils.isEmpty(UserPrefs.getUserId(context))) {
            requestBuilder = requestBuilder.addHeader("userId", UserPrefs.getUserId(context));
        }
        // The result of ensureFreshToken controls whether the header is sent; the value sent is
        // read from UserPrefs.
        if (!TextUtils.isEmpty(ensureFreshToken())) {
            requestBuilder = requestBuilder.addHeader("fmwAccessToken", UserPrefs.getAccessToken(context));
        }
        String url = uriBuilder.build().toString();
        Log.d("url", url);
        Request req = requestBuilder.url(url).build();

        try {
            Response response = httpClient.newCall(req).execute();
            // The status code is handled before the body is parsed.
            handleStatusCode(response.code());
            object = new JSONObject(response.body().string());
        } catch (IOException e) {
            // Failures are printed and leave object null.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }
    /**
     * 実行.
     */
    public void load(final Context ctx, final Activity act, final OfficialSearchDto r) {
        // The dto must be stored before execute, since doInBackground reads it from this field.
        super.setContext(ctx);
        this.request = r;
        this.activity = act;
        super.execute();
    }
}
