/*
 * Lets the user name an alert for a set of search conditions, then registers it as new or updates
 * an existing one through a server loader. onCreate reads the conditions, the mode flag and the
 * alert being edited from the launching intent, and prefills the name box with a summary of the
 * conditions. onClickRegistWatch sets the name and the three switch flags, then starts the
 * matching loader. That loader's callback locks the button while the request runs, opens
 * CompleteActivity with a done message on a status of 200, and shows a toast for other outcomes.
 */
package net.lanvevio.fmw;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

import net.lanvevio.fmw.api.AsyncJsonLoader;
import net.lanvevio.fmw.api.WatchRegistLoader;
import net.lanvevio.fmw.api.WatchUpdateLoader;
import net.lanvevio.fmw.dto.UserSettingsDto;
import net.lanvevio.fmw.util.ItemUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WatchConfigActivity extends AppCompatActivity {

    /**
     * Kept so the anonymous loader callbacks below can pass this activity as a Context; inside
     * them, this refers to the callback instead.
     */
    private WatchConfigActivity activity = this;

    private EditText nameEdit;
    private ProgressBar progressBar;
    private Button registButton;
    /**
     * Conditions from the intent, used only in onCreate to build the prefilled name.
     */
    private UserSettingsDto queryDto;
    // true when editing an existing alert
    private boolean updateMode;
    /**
     * Read only when updateMode is true, to carry over the seq and the switchAll, switchTimeline
     * and switchPopup flags.
     */
    private UserSettingsDto updatingQuery;

    /**
     * Takes the conditions again from the intent rather than from queryDto, sets the name, then
     * branches on updateMode. An update carries over the stored seq and flags and calls
     * WatchUpdateLoader; a new alert gets the default flags and calls WatchRegistLoader. Both
     * callbacks handle the UI the same way.
     */
    public void onClickRegistWatch(View view) {

        // The intent must carry this extra; if it is missing, query is null and the setName call
        // below throws.
        UserSettingsDto query = (UserSettingsDto) getIntent().getSerializableExtra("net.lanvevio.fmw.QUERY_DTO");

        String name = nameEdit.getText().toString();

        if (StringUtils.isEmpty(name)) {
            // StringUtils.isEmpty is true only for null or zero length, so a name of only spaces
            // is kept as typed. A cleared box gets a fallback name stamped with the current local
            // time in year/month/day hour:minute:second form, so blank saves made in different
            // seconds get different names.
            name = "新規アラート " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
        }
        // WatchViewHolder and the WatchListAdapter filter read the alert name back through getName.
        query.setName(name);

        // An update keeps the existing seq and flags. Any flag stored as null is replaced by
        // the matching UserSettingsDto default.
        if (updateMode) {
            //更新時のみ情報追加
            query.setSeq(updatingQuery.getSeq());
            query.setSwitchAll(
                    updatingQuery.getSwitchAll() != null ?
                            updatingQuery.getSwitchAll() : UserSettingsDto.DEFAULT_SWITCH_ALL);

            query.setSwitchTimeline(updatingQuery.getSwitchTimeline()!=null ?
                    updatingQuery.getSwitchTimeline() : UserSettingsDto.DEFAULT_SWITCH_TIMELINE);

            query.setSwitchPopup(updatingQuery.getSwitchPopup()!=null ?
                    updatingQuery.getSwitchPopup() : UserSettingsDto.DEFAULT_SWITCH_POPUP);

            //アラート更新
            WatchUpdateLoader loader = new WatchUpdateLoader(new AsyncJsonLoader.Callback() {
                @Override
                public void onStart() {
                    // Disabling the button stops a second tap from sending another request until
                    // onResult or cancel enables it again.
                    progressBar.setVisibility(View.VISIBLE);
                    registButton.setEnabled(false);
                }

                @Override
                public void onProgress(int progress) {}

                @Override
                public void onResult(JSONObject result) {
                    // The UI is restored first, so every outcome below (success, error or
                    // exception) leaves the button usable again.
                    progressBar.setVisibility(View.GONE);
                    registButton.setEnabled(true);

                    if (result != null) {
                        Log.d("result", result.toString());
                        try {
                            //API接続エラー
                            if(!"200".equals(result.getString("status"))){
                                // A non-200 status shows the server's errorMessage; if that key is
                                // absent, getString throws JSONException and the generic toast at
                                // the end is shown instead.
                                Toast.makeText(activity, result.getString("errorMessage"), Toast.LENGTH_LONG).show();
                                return;
                            }

                            if("200".equals(result.getString("status"))){
                                // 完了画面へ遷移
                                Intent intent = new Intent(activity, CompleteActivity.class);
                                intent.putExtra("net.lanvevio.fmw.EXTRA_COMP_MSG", "アラートの更新が完了しました！");
                                // This activity is not finished, so going back from the completion
                                // screen returns here.
                                startActivity(intent);
                                return;
                            } else {
                                String messageCode = result.getString("message");

                                if(StringUtils.isEmpty(messageCode)){
                                    messageCode = "通信エラーもしくはサーバでエラーが発生しました。";
                                }
                                Toast.makeText(activity, messageCode, Toast.LENGTH_LONG).show();
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached when result is null or a JSONException was caught above.
                    Toast.makeText(activity, "通信エラーもしくはサーバでエラーが発生しました。", Toast.LENGTH_LONG).show();

                }

                @Override
                public void cancel() {
                    // Cancelling restores the same UI state as onResult but shows no message.
                    progressBar.setVisibility(View.GONE);
                    registButton.setEnabled(true);
                }
            });

            //アラート更新実行
            loader.load(this, this, query);

        } else {
            //初期値設定
            query.setSwitchAll(UserSettingsDto.DEFAULT_SWITCH_ALL);
            query.setSwitchTimeline(UserSettingsDto.DEFAULT_SWITCH_TIMELINE);
            query.setSwitchPopup(UserSettingsDto.DEFAULT_SWITCH_POPUP);

            //アラート登録
            WatchRegistLoader loader = new WatchRegistLoader(new AsyncJsonLoader.Callback() {
                @Override
                public void onStart() {
                    progressBar.setVisibility(View.VISIBLE);
                    registButton.setEnabled(false);
                }

                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onResult(JSONObject result) {
                    progressBar.setVisibility(View.GONE);
                    registButton.setEnabled(true);

                    if (result != null) {
                        Log.d("result", result.toString());
                        try {
                            //API接続エラー
                            if (!"200".equals(result.getString("status"))) {
                                Toast.makeText(activity, result.getString("errorMessage"), Toast.LENGTH_LONG).show();
                                return;
                            }

                            // The status is logged at info level only on the register path.
                            Log.i("WatchConfigActivity", result.getString("status"));
                            if ("200".equals(result.getString("status"))) {
                                // 完了画面へ遷移
                                Intent intent = new Intent(activity, CompleteActivity.class);
                                intent.putExtra("net.lanvevio.fmw.EXTRA_COMP_MSG", "アラートの登録が完了しました！");
                                startActivity(intent);
                                return;
                            } else {
                                String messageCode = result.getString("message");

                                if(StringUtils.isEmpty(messageCode)){
                                    messageCode = "通信エラーもしくはサーバでエラーが発生しました。";
                                }
                                Toast.makeText(activity, messageCode, Toast.LENGTH_LONG).show();
                                return;
                            }
                        } catch (JSONException e) {
                            // A JSONException, including one from a missing status or errorMessage
                            // key, falls through to the generic toast below.
                            Log.e("WatchConfigActivity", "JSONException");
                            e.printStackTrace();
                        }
                    }
                    Toast.makeText(activity, "通信エラーもしくはサーバでエラーが発生しました。", Toast.LENGTH_LONG).show();

                }

                @Override
                public void cancel() {
                    progressBar.setVisibility(View.GONE);
                    registButton.setEnabled(true);
                }
            });

            // The register loader takes the conditions as its first argument, the reverse of the
            // update loader's argument order.
            loader.load(query, this, this);
        }
    }

    /**
     * Views and intent extras are read here once; onClickRegistWatch depends on nameEdit,
     * progressBar, registButton, updateMode and updatingQuery being set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_config);

        ((ImageView) findViewById(R.id.imageViewBack))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The back image closes this screen without saving.
                        finish();
                    }
                });

        nameEdit = ((EditText) findViewById(R.id.editTextWatchName));
        progressBar = ((ProgressBar) findViewById(R.id.progressBar));
        registButton = ((Button) findViewById(R.id.buttonRegist));

        Intent intent = getIntent();
        queryDto = (UserSettingsDto) intent.getSerializableExtra("net.lanvevio.fmw.QUERY_DTO");

        // A missing mode extra means a new alert; updatingQuery may then be absent, because it is
        // read only in update mode.
        updateMode = intent.getBooleanExtra("net.lanvevio.fmw.QUERY_MODE", false);
        updatingQuery = (UserSettingsDto) intent.getSerializableExtra("net.lanvevio.fmw.EXTRA_UPDATING_QUERY_DTO");

        String summary = ItemUtils.buildItemSummary(queryDto);
        // The user may keep or overwrite this summary; clearing it makes the save fall back to the
        // timestamp name.
        nameEdit.setText(summary);

        Log.d("updateMode", String.valueOf(updateMode));
    }
}
