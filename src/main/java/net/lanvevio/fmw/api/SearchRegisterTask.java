/*
 * Registers a new saved search. doInBackground copies each non-null field of a UserSettingsDto
 * into a POST form, adds the user and token headers and makes one blocking call. It returns the
 * reply parsed as JSON, or null on failure. start must run first because it stores the condition
 * and context that doInBackground reads. Unlike the update and delete tasks, no seq is sent.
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
import net.lanvevio.fmw.dto.UserSettingsDto;
import net.lanvevio.fmw.storage.UserPrefs;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a new saved search.
 */
public class SearchRegisterTask extends AsyncJsonLoader {
    /**
     * Set by start. Every getter on it is checked for null before use, so only the object itself
     * must be non-null.
     */
    private UserSettingsDto searchCondition;

    public SearchRegisterTask(Callback callback) {
        super(callback);
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        // A new client is built for each run, with 20 s connect and read timeouts and a 30 s write
        // timeout.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https")
                .authority("api.lanvevio.net")
                .path("/general-api/search/regist");

        // Fields are added in a fixed order and only when non-null; an unset field leaves its key
        // out rather than sending an empty value.
        FormBody.Builder bodyBuilder=new FormBody.Builder();

        if(searchCondition.getName()!=null){
            bodyBuilder.add("name",searchCondition.getName());
        }
        // The three switch flags are sent through toString(), so a value of true would go out as
        // switchAll=true.
        if(searchCondition.getSwitchAll()!=null){
            bodyBuilder.add("switchAll",searchCondition.getSwitchAll().toString());
        }
        if(searchCondition.getSwitchTimeline()!=null){
            bodyBuilder.add("switchTimeline",searchCondition.getSwitchTimeline().toString());
        }
        if(searchCondition.getSwitchPopup()!=null){
            bodyBuilder.add("switchPopup",searchCondition.getSwitchPopup().toString());
        }
        if(searchCondition.getKws()!=null){
            bodyBuilder.add("kws",searchCondition.getKws());
        }
        if(searchCondition.getKwes()!=null){
            bodyBuilder.add("kwes",searchCondition.getKwes());
        }
        if(searchCondition.getNickname()!=null){
            bodyBuilder.add("nickname",searchCondition.getNickname());
        }
        if(searchCondition.getNicknameExs()!=null){
            bodyBuilder.add("nicknameExs",searchCondition.getNicknameExs());
        }
        // The excluded services are sent twice under sve, in the query string and in the form body. The query
        // copy is appended before the url is built, so it reaches the request.
        if(searchCondition.getExcludeServices()!=null){
            builder.appendQueryParameter("sve", searchCondition.getExcludeServices());
            bodyBuilder.add("sve",searchCondition.getExcludeServices());
        }
        // pmin and pmax are sent as their toString() text with no range check, so a pmin above
        // pmax is passed through unchanged.
        if(searchCondition.getPmin()!=null){
            bodyBuilder.add("pmin",searchCondition.getPmin().toString());
        }
        if(searchCondition.getPmax()!=null){
            bodyBuilder.add("pmax",searchCondition.getPmax().toString());
        }
        if(searchCondition.getItemStatuses()!=null){
            // itemStatuses takes the string from getItemStatuses() as it is.
            bodyBuilder.add("itemStatuses",searchCondition.getItemStatuses());
        }
        if(searchCondition.getFreeShipping()!=null){
            bodyBuilder.add("freeShipping",searchCondition.getFreeShipping().toString());
        }
        FormBody formBody=bodyBuilder.build();

        Request.Builder builder2 = new Request.Builder().post(formBody)
                .addHeader("deviceid", getDeviceId())
                .header("User-Agent", getUserAgent())
                .header("apiVersion", AppConstants.API_VERSION.toString());

        // tokenService and userId are both gated on a non-empty stored user id.
        if(!TextUtils.isEmpty(UserPrefs.getUserId(context))){
            builder2.header("tokenService", UserPrefs.getTokenService(context));
        }
        if(!TextUtils.isEmpty(UserPrefs.getUserId(context))){
            builder2.header("userId", UserPrefs.getUserId(context));
        }
        // Whether ensureFreshToken() returns non-empty text decides if fmwAccessToken is sent; the
        // value is then read from UserPrefs.getAccessToken.
        if(!TextUtils.isEmpty(ensureFreshToken())) {
            builder2.header("fmwAccessToken", UserPrefs.getAccessToken(context));
        }
        // The logged URL includes the sve query parameter when one was added.
        String url = builder.build().toString();
        Log.d("url", url);

        Request request = builder2
                .url(url)
                .build();

        try {
            Response response = client.newCall(request).execute();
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

    /**
     * The arguments are condition, context, activity. They are stored before execute because the
     * background run reads them.
     */
    public void start(UserSettingsDto searchCondition, Context context, Activity activity) {
        this.searchCondition = searchCondition;
        setContext(context);
        this.activity=activity;
        super.execute();
    }
}
