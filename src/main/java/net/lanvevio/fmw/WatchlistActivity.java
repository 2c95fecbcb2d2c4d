/*
 * Shows the user's watches in a searchable list where each row can be deleted or edited, or have
 * either of its two switches toggled. fetchWatchList rebuilds the shared WatchStore.watchList from
 * the server and reduces the number of watches with switchAll on to a range label for Firebase
 * Analytics. It then attaches a new WatchAdapter and reapplies the search box text. Row buttons
 * carry their row position as a tag, and handlers resolve it through adapter.getWatch against the
 * currently filtered list. Deletes and updates go through loaders whose callbacks show the
 * progress bar and block list clicks until the request ends, and a successful delete triggers a
 * full refetch.
 */
package net.lanvevio.fmw;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import net.lanvevio.fmw.api.AsyncJsonLoader.Callback;
import net.lanvevio.fmw.api.WatchDeleteLoader;
import net.lanvevio.fmw.api.WatchListLoader;
import net.lanvevio.fmw.api.WatchUpdateLoader;
import net.lanvevio.fmw.common.WatchStore;
import net.lanvevio.fmw.dto.UserSettingsDto;
import net.lanvevio.fmw.service.WatchParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WatchlistActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    // ログ用に必要。
    private static String TAG = "WatchlistActivity";
    private ListView listView;
    /**
     * Lets the anonymous callbacks and the dialog listener reach the activity, since this inside
     * them names the inner object.
     */
    private WatchlistActivity activity = this;

    /**
     * Code here only ever hides this panel, once a fetch returns four or more watches.
     */
    private LinearLayout layoutHint;

    private ProgressBar progressBar;

    // 選択中のサイレン=見守り
    private UserSettingsDto selectedWatch;

    private Integer pendingPosition;

    // サイレンリスト表示するアダプター
    private WatchAdapter adapter;

    /**
     * Kept as a field so each completed fetch can reapply the current query to its new adapter.
     */
    private SearchView searchView;

    /**
     * Empty or null text becomes "", which matches every watch because every name contains the
     * empty string. Filter.filter matches on a background thread and publishes on the UI thread,
     * so the visible list changes after this returns.
     */
    private void filterWatches(String query) {
        if (TextUtils.isEmpty(query)) {
            adapter.getFilter().filter("");
        } else {
            adapter.getFilter().filter(query);
        }
    }

    /**
     * 消すよ。
     */
    public void deleteWatch(UserSettingsDto watch) {
        if (watch == null) {
            return;
        }

        // 見守りを削除する。
        Callback callback = new Callback() {

            @Override
            public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
                listView.setClickable(false);
            }

            @Override
            public void cancel() {
                progressBar.setVisibility(View.GONE);
                listView.setClickable(true);
            }

            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onResult(JSONObject result) {
                // Both onResult and cancel restore the progress bar and re-enable the list, so
                // the UI is restored whichever of them the task calls.
                progressBar.setVisibility(View.GONE);
                listView.setClickable(true);
                if (result == null) {
                    Log.w(TAG, "result is null");
                    Toast.makeText(activity, "通信エラーもしくはサーバでエラーが発生しました。", Toast.LENGTH_LONG).show();

                } else {
                    Log.d("result", result.toString());
                    try {
                        // On success the whole list is refetched rather than the row being removed
                        // locally, so the visible list is whatever the server returns after the
                        // delete.
                        if ("200".equals(result.getString("status"))) {
                            Toast.makeText(activity, "削除しました！", Toast.LENGTH_SHORT).show();
                            fetchWatchList();
                        } else if ("200".equals(result.getString("status"))) {
                            Toast.makeText(activity, "削除に失敗しました", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(activity, result.getString("errorMessage"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // A missing key is only printed; progress and clickability were already
                        // restored above, so the screen stays usable.
                        e.printStackTrace();
                    }
                }
            }
        };

        WatchDeleteLoader deleter = new WatchDeleteLoader(callback);
        deleter.load(activity.getApplicationContext(), activity, watch);
    }

    /**
     * The caller has already changed the watch in place (a new switch value and updateMeta true).
     * Whatever the outcome, the new switch value stays on the object, only updateMeta is cleared,
     * and the list is not refetched.
     */
    public void updateWatch(final UserSettingsDto watch, int pos) {
        if (watch == null) {
            return;
        }

        // 見守りを変更する。
        Callback callback = new Callback() {

            @Override
            public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
                listView.setClickable(false);
            }

            @Override
            public void cancel() {
                progressBar.setVisibility(View.GONE);
                listView.setClickable(true);
                // Clears the updating flag on the watch passed to updateWatch, even if another
                // row has been selected since.
                watch.setUpdateMeta(null);
            }

            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onResult(JSONObject result) {
                progressBar.setVisibility(View.GONE);
                listView.setClickable(true);
                // Reset here as well as in cancel, so either path clears the flag.
                watch.setUpdateMeta(null);
                if (result == null) {
                    Log.w(TAG, "result is null");
                    Toast.makeText(activity, "通信エラーもしくはサーバでエラーが発生しました。", Toast.LENGTH_LONG).show();

                } else {
                    Log.d("result", result.toString());
                    try {
                        // Status "200" shows the updated toast; any other status shows the
                        // server's errorMessage.
                        if ("200".equals(result.getString("status"))) {
                            if ("200".equals(result.getString("status"))) {
                                Toast.makeText(activity, "アラートを更新しました", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(activity, "アラートの更新に失敗しました", Toast.LENGTH_LONG).show();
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

        pendingPosition = pos;

        WatchUpdateLoader modifier = new WatchUpdateLoader(callback);
        modifier.load(activity.getApplicationContext(), activity, watch);
    }

    /**
     * 見守りリストをfetchする。
     */
    public void fetchWatchList() {
        // Unlike the delete and update callbacks, this one leaves the list clickable while loading
        // and only toggles the progress bar.
        Callback callback = new Callback() {

            @Override
            public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void cancel() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onResult(JSONObject result) {
                progressBar.setVisibility(View.GONE);
                if (result == null) {
                    Log.w(TAG, "result is null");
                    Toast.makeText(activity, "通信エラーもしくはサーバでエラーが発生しました。", Toast.LENGTH_LONG).show();

                } else {
                    Log.d("result", result.toString());
                    try {
                        if ("200".equals(result.getString("status"))) {
                            // The shared list is replaced rather than cleared, so an adapter built
                            // over the old list, such as the one from onCreate, no longer sees the
                            // store's contents.
                            WatchStore.watchList = new ArrayList<UserSettingsDto>();

                            // Counts watches whose switchAll is on; only the range label derived
                            // below leaves this method.
                            int alertCount = 0;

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
                                if (watch.getSwitchAll()) {
                                    alertCount++;
                                }

                            }

                            // ONのアラート数を範囲ごとの区分に変換する
                            if (alertCount == 0) {
                                WatchStore.alertCountOn = "0";
                            } else if (alertCount == 1) {
                                WatchStore.alertCountOn = "1";
                            } else if (alertCount <= 3) {
                                WatchStore.alertCountOn = "2-3";
                            } else if (alertCount <= 6) {
                                WatchStore.alertCountOn = "4-6";
                            } else if (alertCount <= 10) {
                                WatchStore.alertCountOn = "7-10";
                            } else {
                                WatchStore.alertCountOn = "11-";
                            }
                            // Firebase Analytics のユーザープロパティに設定
                            FirebaseAnalytics.getInstance(activity).setUserProperty("alert_count_on", WatchStore.alertCountOn);
                            // A new adapter is built over the freshly filled list, and the query
                            // still in the search box is applied to it, so the list matches the
                            // box after each fetch, including the one triggered by a delete.
                            adapter = new WatchAdapter(activity, 0, WatchStore.watchList);
                            listView.setAdapter(adapter);
                            filterWatches(searchView.getQuery().toString());

                            // Nothing here makes the hint visible again, so once hidden it stays
                            // hidden for the life of this activity, even if later fetches return
                            // fewer than four.
                            if (WatchStore.watchList != null && WatchStore.watchList.size() >= 4) {
                                // 4件以上あればヒントを隠す
                                layoutHint.setVisibility(View.GONE);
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
        loader.load(this, this);
    }

    /**
     * シツモン作成画面へ
     */
    public void onClickCreateWatch(View v) {
        // Opens the form without the QUERY_DTO extra, unlike onClickEdit, which passes the watch
        // to edit.
        Intent intent = new Intent(this, QueryFormActivity.class);
        startActivity(intent);
    }

    /**
     * 見守り削除ボタンを押下した時
     */
    public void onClickDeleteWatch(View v) {
        Log.d("pos", String.valueOf(v.getTag()));

        // The tag is the position set in getView and indexes the filtered list, so with a search
        // active, 0 is the first visible match, not the first stored watch.
        int pos = (int) v.getTag();
        // Stored in the field because the OK listener reads selectedWatch when pressed, not when
        // the dialog opened; a row handler that runs in between changes which watch is deleted.
        selectedWatch = adapter.getWatch(pos);

        String name = selectedWatch.getName();
        String msg = name + "\n↑このアラートを削除しますか？";
        // The cancel button has a null listener, so it only dismisses the dialog.
        new AlertDialog.Builder(this).setTitle("削除の確認").setMessage(msg).setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d("WatchlistActivity", "OK button pressed");
                deleteWatch(selectedWatch);
            }
        }).setNegativeButton("キャンセル", null).show();

    }

    /**
     * 編集画面へ
     */
    public void onClickEdit(View v) {
        Log.d("pos", String.valueOf(v.getTag()));
        int pos = (int) v.getTag();
        UserSettingsDto watch = adapter.getWatch(pos);
        Intent intent = new Intent(activity, QueryFormActivity.class);
        // The putExtra overloads accept a UserSettingsDto only as a Serializable or Parcelable
        // value, which the form reads back under this key.
        intent.putExtra("net.lanvevio.fmw.QUERY_DTO", watch);
        startActivity(intent);
    }

    /**
     * すべてのサイレソON/OFFを変更した時
     */
    public void onClickSwitchAll(View v) {
        // By the time onClick runs, the ToggleButton has already flipped, so isChecked gives the
        // new state, which is written to the watch before the update is sent.
        int pos = (int) v.getTag();
        Log.d("aaaa", "pos:" + String.valueOf(pos));

        selectedWatch = adapter.getWatch(pos);
        Log.d("WatchlistActivity", "name:" + selectedWatch.getName());
        ToggleButton switchChk = (ToggleButton) v;
        selectedWatch.setSwitchAll(switchChk.isChecked());
        // Marks the watch as being updated; both update callbacks set this back to null.
        selectedWatch.setUpdateMeta(true);
        updateWatch(selectedWatch, pos);
    }

    /**
     * ポップアップON/OFF
     */
    public void onClickSwitchPopup(View v) {
        Log.d("pos", String.valueOf(v.getTag()));

        // Same flow as onClickSwitchAll, applied to the popup switch.
        int pos = (int) v.getTag();
        selectedWatch = adapter.getWatch(pos);
        ToggleButton toggle = (ToggleButton) v;
        selectedWatch.setSwitchPopup(toggle.isChecked());
        selectedWatch.setUpdateMeta(true);
        updateWatch(selectedWatch, pos);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watchlist);

        listView = (ListView) findViewById(R.id.listViewWatchlist);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        layoutHint = (LinearLayout) findViewById(R.id.layuotHint1);

        // 検索
        searchView = (SearchView) findViewById(R.id.searchView1);
        // Keeps the field expanded with a submit button; typing and submitting both reach
        // filterWatches through the listener methods at the end of this class.
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(true);
        searchView.setQueryHint("アラートの検索");
        searchView.setFocusable(false);

        // This adapter is not attached to listView; the list shows rows only once a successful
        // fetch attaches its own adapter.
        adapter = new WatchAdapter(activity, 0, WatchStore.watchList);
        fetchWatchList();
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        Button deleteButton;
        Button editButton;
        TextView watchName;
        ImageView icon;
        ToggleButton switchAllToggle;
        ToggleButton switchPopupToggle;
    }

    /**
     * allWatches is the full list given to the constructor, and filteredWatches is what getCount,
     * getItem and getView serve. Both start as the same list object; filtering replaces only
     * filteredWatches, so clearing the query brings every watch back.
     */
    public class WatchAdapter extends ArrayAdapter implements Filterable {

        private List<UserSettingsDto> allWatches = null;

        private List<UserSettingsDto> filteredWatches = null;

        private LayoutInflater inflater;

        private WatchFilter filter = new WatchFilter();

        private int defaultIndex = 0;

        public WatchAdapter(Context context, int layoutResourceId, ArrayList<UserSettingsDto> watches) {
            super(context, layoutResourceId, watches);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            filteredWatches = watches;
            allWatches = watches;
        }

        /**
         * Positions come from row tags, so they index the filtered list.
         */
        public UserSettingsDto getWatch(int position) {
            return filteredWatches.get(position);
        }

        @Override
        public int getCount() {
            return filteredWatches.size();
        }

        @Override
        public Filter getFilter() {
            return filter;
        }

        @Override
        public Object getItem(int position) {
            return getWatch(position);
        }

        /**
         * Recycled rows reuse their holder, and every button's tag is reset to the current
         * position on each bind, so clicks report the row now shown rather than the one the view
         * first held.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_watchlist, parent, false);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.watchName = (TextView) convertView.findViewById(R.id.textViewWatchName);
                holder.deleteButton = (Button) convertView.findViewById(R.id.buttonDeleteWatch);
                holder.editButton = (Button) convertView.findViewById(R.id.buttonEdit);
                holder.switchAllToggle = (ToggleButton) convertView.findViewById(R.id.checkBoxSwitchAll);
                holder.switchPopupToggle = (ToggleButton) convertView.findViewById(R.id.checkBoxSwitchPopup);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            UserSettingsDto s = filteredWatches.get(position);

            holder.deleteButton.setTag(position);
            holder.editButton.setTag(position);
            holder.switchAllToggle.setTag(position);
            holder.switchPopupToggle.setTag(position);

            holder.watchName.setText(s.getName());

            holder.icon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.siren));
            // Switch values may be null; a toggle is set only when its value exists.
            if (s.getSwitchAll() != null) {
                holder.switchAllToggle.setChecked(s.getSwitchAll());
            }
            if (s.getSwitchPopup() != null) {
                holder.switchPopupToggle.setChecked(s.getSwitchPopup());
            }

            return convertView;

        }

        private class WatchFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on a worker thread and matches names by case-insensitive substring, using
                // the default locale's lower-casing. Example: "Fire" becomes "fire" and matches a
                // watch named "Bonfire".
                String keyword = constraint.toString().toLowerCase();
                FilterResults filterResults = new FilterResults();
                List<UserSettingsDto> allWatches = WatchAdapter.this.allWatches;
                final int count = allWatches.size();
                final ArrayList<UserSettingsDto> filteredData = new ArrayList<UserSettingsDto>(count);
                for (int i = 0; i < count; i++) {
                    UserSettingsDto item = allWatches.get(i);
                    if (item.getName().toLowerCase().contains(keyword)) {
                        filteredData.add(item);
                    }
                }
                filterResults.values = filteredData;
                filterResults.count = filteredData.size();
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread; replacing filteredWatches and notifying makes the
                // ListView rebind through getCount and getView over the new list.
                filteredWatches = (ArrayList<UserSettingsDto>) results.values;
                notifyDataSetChanged();
            }
        }

    }

    @Override
    public boolean onQueryTextChange(String newText) {
        Log.d(TAG, "onQueryTextChange " + newText);
        filterWatches(newText);

        // Returning false lets SearchView also carry out its default action; each keystroke
        // refilters.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.d(TAG, "onQueryTextSubmit " + query);
        // Submitting filters with the same text that change events have already applied.
        filterWatches(query);
        return false;
    }
}
