/*
 * Deletes a saved search by POSTing its seq and, when set, its name, then returns the parsed JSON
 * reply. start records the condition together with the context and activity and calls execute.
 * doInBackground builds the form, adds headers drawn from UserPrefs and the device, and performs
 * one blocking call. A failure to reach the server or to parse the reply gives a null result.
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

public class SearchDeleteTask extends AsyncJsonLoader {
    /**
     * Assigned in start; doInBackground reads getSeq() and getName() from it.
     */
    private UserSettingsDto searchCondition;

    public SearchDeleteTask(Callback callback) {
        super(callback);
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        // Built anew for each run, with 20 s to connect and read and 30 s to write.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https")
                .authority("api.lanvevio.net")
                .path("/general-api/search/delete");

        // seq comes from getSeq() and is converted without a check, so a null seq throws here
        // and no request is sent.
        FormBody.Builder bodyBuilder=new FormBody.Builder()
                .add("seq",searchCondition.getSeq().toString());

        // name is optional; the key is left out of the form entirely when getName() is null.
        if(searchCondition.getName()!=null){
            bodyBuilder.add("name",searchCondition.getName());
        }
        FormBody formBody=bodyBuilder.build();

        // Passing the form through post() makes this a POST; deviceid and the user agent come from
        // inherited getters.
        Request.Builder builder2 = new Request.Builder().post(formBody)
                .addHeader("deviceid", getDeviceId())
                .header("User-Agent", getUserAgent())
                .header("apiVersion", AppConstants.API_VERSION.toString());

        // Both tokenService and userId depend on a non-empty stored user id.
        if(!TextUtils.isEmpty(UserPrefs.getUserId(context))){
            builder2.header("tokenService", UserPrefs.getTokenService(context));
        }
        if(!TextUtils.isEmpty(UserPrefs.getUserId(context))){
            builder2.header("userId", UserPrefs.getUserId(context));
        }
        // The access token header depends on ensureFreshToken() returning non-empty text, while
        // its value is read from UserPrefs.getAccessToken.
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
            // The status code goes to the inherited handleStatusCode before the body is read into
            // a JSONObject.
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

    public void start(Context context, Activity activity,UserSettingsDto searchCondition) {
        this.searchCondition = searchCondition;
        setContext(context);
        this.activity=activity;
        super.execute();
    }
}
