/*
 * Saves an official search condition by POSTing its set fields as a form and returns the server's
 * JSON reply. start stores the condition, context and activity and calls execute. doInBackground
 * then turns each non-null field of the condition into one form entry, adds the account headers
 * and makes a single blocking call. A condition with every field null yields an empty form body.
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
import net.lanvevio.fmw.dto.OfficialSearchDto;
import net.lanvevio.fmw.storage.UserPrefs;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OfficialSearchSaveTask extends AsyncJsonLoader {
    /**
     * Must be set by start before execute; a null condition would throw on its first getter.
     */
    private OfficialSearchDto officialCondition;

    public OfficialSearchSaveTask(Callback callback) {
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
                .path("/general-api/search/official/save");

        // Each field below is added only when its getter returns non-null, so an unset field is
        // absent from the form rather than sent empty. Numbers and flags go through toString(), so
        // a pmin holding 1000 is sent as pmin=1000.
        FormBody.Builder bodyBuilder=new FormBody.Builder();

        if(officialCondition.getKws()!=null){
            bodyBuilder.add("kws",officialCondition.getKws());
        }
        if(officialCondition.getPmin()!=null){
            bodyBuilder.add("pmin",officialCondition.getPmin().toString());
        }
        if(officialCondition.getPmax()!=null){
            bodyBuilder.add("pmax",officialCondition.getPmax().toString());
        }
        if(officialCondition.getFreeShipping()!=null){
            bodyBuilder.add("freeShipping",officialCondition.getFreeShipping().toString());
        }
        // itemStatuses, like kws, is a string passed as given, with no toString() step.
        if(officialCondition.getItemStatuses()!=null){
            bodyBuilder.add("itemStatuses",officialCondition.getItemStatuses());
        }
        if(officialCondition.getSalesStatus()!=null){
            bodyBuilder.add("salesStatus",officialCondition.getSalesStatus().toString());
        }
        FormBody formBody=bodyBuilder.build();

        Request.Builder builder2 = new Request.Builder().post(formBody)
                .addHeader("deviceid", getDeviceId())
                .header("User-Agent", getUserAgent())
                .header("apiVersion", AppConstants.API_VERSION.toString());

        // With no stored user id, neither tokenService nor userId is sent.
        if(!TextUtils.isEmpty(UserPrefs.getUserId(context))){
            builder2.header("tokenService", UserPrefs.getTokenService(context));
        }
        if(!TextUtils.isEmpty(UserPrefs.getUserId(context))){
            builder2.header("userId", UserPrefs.getUserId(context));
        }
        if(!TextUtils.isEmpty(ensureFreshToken())) {
            builder2.header("fmwAccessToken", UserPrefs.getAccessToken(context));
        }
        String url = builder.build().toString();
        Log.d("url", url);

        Request request = builder2
                .url(url)
                .build();

        // A network failure or a JSON parse failure prints a stack trace and returns null.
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
     * The argument order here is condition, context, activity. The fields are set before execute
     * because doInBackground reads them during its run.
     */
    public void start(OfficialSearchDto officialCondition, Context context, Activity activity) {
        this.officialCondition = officialCondition;
        setContext(context);
        this.activity=activity;
        super.execute();
    }
}
