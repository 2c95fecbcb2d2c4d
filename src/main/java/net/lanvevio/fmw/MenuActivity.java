/*
 * Runs the app's main menu. onCreate loads a banner ad and starts a server fetch that rebuilds the
 * shared WatchStore.watchList. It also shows the version name, creates the static AppHelper and
 * configures RateDialog, and each onClick handler opens one other screen. onStart reads an extra
 * naming the calling screen and stops the helper when that is CompleteActivity. It then lets
 * RateDialog record the start and possibly show its prompt. Because the helper field is static,
 * every instance of this activity in the process shares one helper.
 */
package net.lanvevio.fmw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import net.lanvevio.fmw.api.AsyncJsonLoader;
import net.lanvevio.fmw.api.WatchListLoader;
import net.lanvevio.fmw.common.WatchStore;
import net.lanvevio.fmw.dto.UserSettingsDto;
import net.lanvevio.fmw.helper.AppHelper;
import net.lanvevio.fmw.service.WatchParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ratedialog.RateDialog;

public class MenuActivity extends Activity {
    /**
     * Kept so the anonymous callback below can pass the activity as the Toast context, since this
     * inside it refers to the callback.
     */
    private MenuActivity activity = this;
    private static AppHelper helper;

    /**
     * Creates and initialises the helper only when none exists yet, so a later MenuActivity reuses
     * the first one's helper.
     */
    private void initHelper() {
        if (helper == null) {
            helper = new AppHelper();
            helper.init(this);
        }
    }

    /**
     * Leaves the field set after stopping, so a later initHelper call does not create a new
     * helper.
     */
    private void stopHelper() {
        if (helper != null)
            helper.stop();
    }

    /**
     * 見守りリストを読み込む
     */
    public void fetchWatchList() {
        // Only onResult does any work, so this screen shows no progress while the list loads.
        AsyncJsonLoader.Callback callback = new AsyncJsonLoader.Callback() {

            @Override
            public void onStart() {
            }

            @Override
            public void cancel() {
            }

            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onResult(JSONObject result) {

                if (result == null) {
                    Log.w("MenuActivity", "result is null");
                    Toast.makeText(activity, "通信エラーもしくはサーバでエラーが発生しました。", Toast.LENGTH_LONG).show();
                    Log.e("MenuActivity", "result is null.");

                } else {
                    try {
                        // A missing status, watchList or errorMessage key throws JSONException,
                        // which is only printed, so no toast appears.
                        if ("200".equals(result.getString("status"))) {
                            // The store's list is replaced before parsing, so a JSONException part
                            // way through the loop leaves the earlier contents already discarded.
                            WatchStore.watchList = new ArrayList<UserSettingsDto>();
                            JSONArray watches = result.getJSONArray("watchList");
                            for (int i = 0; i < watches.length(); i++) {
                                JSONObject json = watches.getJSONObject(i);

                                Log.d("name", json.getString("name"));
                                UserSettingsDto watch = WatchParser.parseWatch(json);
                                if (watch.getSwitchPopup() != null) {
                                    Log.d("switchPopup", watch.getSwitchPopup().toString());
                                }
                                Log.d("seq", watch.getSeq().toString());
                                Log.d("watchid", watch.getWatchId());
                                WatchStore.addWatch(watch);
                            }

                        } else {
                            Toast.makeText(activity, result.getString("errorMessage"), Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        WatchListLoader loader = new WatchListLoader(callback);
        loader.load(this.getApplicationContext(), null);
    }

    /**
     * Each handler has the signature Android needs for a method named in a layout's onClick
     * attribute, and starts one activity with no extras.
     */
    public void onClickHelp(View v) {
        Intent intent = new Intent(this, HelpActivity.class);
        startActivity(intent);
    }

    public void onClickInfo(View v) {
        Intent intent = new Intent(this, InfoActivity.class);
        startActivity(intent);
    }

    public void onClickReport(View v) {
        Intent intent = new Intent(this, ReportActivity.class);
        startActivity(intent);
    }

    public void onClickSearch(View v) {
        Intent intent = new Intent(this, SearchListActivity.class);
        startActivity(intent);
    }

    public void onClickSetting(View v) {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
    }

    public void onClickTimeline(View v) {
        Intent intent = new Intent(this, TimelineActivity.class);
        startActivity(intent);
    }

    public void onClickWatchList(View v) {
        Intent intent = new Intent(this, WatchlistActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("MenuActivity", "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // 見守りリスト（サイレン）を取得する。
        this.fetchWatchList();

        /*
         * 自分のバージョン情報を表示する
         */
        String myVersion = WatchStore.getVersionName(this.getApplicationContext());
        TextView versionLabel = (TextView) findViewById(R.id.textViewVersionName);
        versionLabel.setText("バージョン " + myVersion);

        // The helper is initialised before the RateDialog configuration below is built.
        initHelper();
        // RateDialog.init runs here in onCreate, so it happens before onStart calls
        // RateDialog.onStart and showRateDialogIfNeeded; the two integers are passed to the config
        // as they stand.
        RateDialog.Config rateBuilder = new RateDialog.Config(7, 20);
        rateBuilder.setTitle(R.string.rate_this_app_title);
        rateBuilder.setMessage(R.string.rate_this_app_msg);
        rateBuilder.setCancelButton(R.string.rate_this_app_later);
        rateBuilder.setNoButton(R.string.rate_this_app_no);
        rateBuilder.setYesButton(R.string.rate_this_app_yes);
        RateDialog.init(rateBuilder);

    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("MenuActivity", "onStart");
        Intent it = this.getIntent();
        // The extra is overwritten on the intent this activity holds, so a later onStart, such as
        // on returning from another screen, reads "dummy" and does not stop the helper again.
        String fromActivityClassName = (String) it.getSerializableExtra("net.lanvevio.fmw.EXTRA_FROM");
        // 一度クリアする
        it.putExtra("net.lanvevio.fmw.EXTRA_FROM", "dummy");
        Log.d("MenuActivity", "fromActivityClassName:" + fromActivityClassName);
        // 完了画面から来たとき
        if (fromActivityClassName != null && fromActivityClassName.equals(CompleteActivity.class.getName())) {
            stopHelper();
        }
        // Called on every start after the helper check, so the rate prompt can appear whichever
        // screen the user came from.
        RateDialog.onStart(this);
        RateDialog.showRateDialogIfNeeded(this);
    }
}
