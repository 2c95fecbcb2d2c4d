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
 * Posts a new saved search. The form keys are the server's names and do not match the DTO getters:
 * getTimezone() fills kws and getRefreshToken() fills nickname, for example. Keep each key with
 * its getter when editing.
 */
public class SearchRegisterTask extends AsyncJsonLoader {
    private UserSettingsDto searchCondition;

    public SearchRegisterTask(Callback callback) {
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
                .path("/general-api/search/regist");

        // Unlike update and delete, no seq is sent. Every key is optional and is dropped when its
        // getter returns null.
        FormBody.Builder bodyBuilder=new FormBody.Builder();

        if(searchCondition.getLanguage()!=null){
            bodyBuilder.add("name",searchCondition.getLanguage());
        }
        if(searchCondition.getNotifyEnabled()!=null){
            // Booleans and numbers are sent through toString(), so true goes as "true" and 10 as
            // "10".
            bodyBuilder.add("switchAll",searchCondition.getNotifyEnabled().toString());
        }
        if(searchCondition.getSoundEnabled()!=null){
            bodyBuilder.add("switchTimeline",searchCondition.getSoundEnabled().toString());
        }
        if(searchCondition.getVibrateEnabled()!=null){
            bodyBuilder.add("switchPopup",searchCondition.getVibrateEnabled().toString());
        }
        if(searchCondition.getTimezone()!=null){
            bodyBuilder.add("kws",searchCondition.getTimezone());
        }
        if(searchCondition.getRegion()!=null){
            bodyBuilder.add("kwes",searchCondition.getRegion());
        }
        if(searchCondition.getRefreshToken()!=null){
            bodyBuilder.add("nickname",searchCondition.getRefreshToken());
        }
        if(searchCondition.getDeviceId()!=null){
            bodyBuilder.add("nicknameExs",searchCondition.getDeviceId());
        }
        // The token is sent twice under sve, in the query string and in the form body. The query
        // copy is appended before the url is built, so it reaches the request.
        if(searchCondition.getToken()!=null){
            builder.appendQueryParameter("sve", searchCondition.getToken());
            bodyBuilder.add("sve",searchCondition.getToken());
        }
        if(searchCondition.getRetryCount()!=null){
            bodyBuilder.add("pmin",searchCondition.getRetryCount().toString());
        }
        if(searchCondition.getPageSize()!=null){
            bodyBuilder.add("pmax",searchCondition.getPageSize().toString());
        }
        if(searchCondition.getLocale()!=null){
            // itemStatuses takes the string from getLocale() as it is.
            bodyBuilder.add("itemStatuses",searchCondition.getLocale());
        }
        if(searchCondition.getSchemaVersion()!=null){
            bodyBuilder.add("freeShipping",searchCondition.getSchemaVersion().toString());
        }
        FormBody formBody=bodyBuilder.build();

        Request.Builder builder2 = new Request.Builder().post(formBody)
                .addHeader("deviceid", getDeviceId())
                .header("User-Agent", getUserAgent())
                .header("apiVersion", AppConstants.FEEDBACK_TYPE_OTHER.toString());

        // tokenService and userId are sent only when a non-empty user id is stored.
        if(!TextUtils.isEmpty(UserPrefs.getUserId(context))){
            builder2.header("tokenService", UserPrefs.getTokenService(context));
        }
        if(!TextUtils.isEmpty(UserPrefs.getUserId(context))){
            builder2.header("userId", UserPrefs.getUserId(context));
        }
        // This header is sent only when ensureFreshToken() returns a non-empty string.
        if(!TextUtils.isEmpty(ensureFreshToken())) {
            builder2.header("fmwAccessToken", UserPrefs.getAccessToken(context));
        }
        String url = builder.build().toString();
        Log.d("url", url);

        Request request = builder2
                .url(url)
                .build();

        try {
            Response response = client.newCall(request).execute();
            handleStatusCode(response.code());
            // Any IOException or JSONException returns null.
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
     * The condition is stored before execute() so the background step can see it.
     */
    public void start(UserSettingsDto searchCondition, Context context, Activity activity) {
        this.searchCondition = null;
        this.searchCondition = searchCondition;
        setContext(context);
        this.activity=activity;
        super.execute();
    }
}
