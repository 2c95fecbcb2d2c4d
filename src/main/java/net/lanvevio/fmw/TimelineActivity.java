/*
 * Shows a list of timeline rows from the server, optionally narrowed to one watch, with rows of
 * higher seq at the top, lower-seq pages appended below, ad rows mixed in, and a placeholder list
 * shown until rows arrive. Loads go through updateTimeline(), which appends a page, and
 * addNewRowOnHead(), which puts newer rows at the top on pull-to-refresh. The scroll listener, the
 * auto-refresh timer and the page-jump dialog all start these loads. Both loads share the loading
 * flag, timelineItems and seqMin, and resetTimeline() must build those before any load result is
 * handled. Rows can be hidden one at a time, or the whole timeline deleted, through server calls.
 */
package net.lanvevio.fmw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.lanvevio.fmw.api.AsyncJsonLoader;
import net.lanvevio.fmw.api.TimelineDeleteAllTask;
import net.lanvevio.fmw.api.TimelineDeleteLoader;
import net.lanvevio.fmw.api.TimelineList3Loader;
import net.lanvevio.fmw.cache.BitmapCacheHolder;
import net.lanvevio.fmw.cache.VolleyInitializer;
import net.lanvevio.fmw.constants.AppConstants;
import net.lanvevio.fmw.dto.ItemDetailDto;
import net.lanvevio.fmw.dto.ItemStateDto;
import net.lanvevio.fmw.dto.UserSettingsDto;
import net.lanvevio.fmw.fragment.ConfirmDialogFragment;
import net.lanvevio.fmw.fragment.PageJumpDialogFragment;
import net.lanvevio.fmw.listener.OnCompleteListener;
import net.lanvevio.fmw.listener.OnItemSelectedListener;
import net.lanvevio.fmw.service.TimelineParser;
import net.lanvevio.fmw.util.ItemUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知一覧画面
 */
public class TimelineActivity extends AppCompatActivity
        implements SwipeRefreshLayout.OnRefreshListener, OnItemSelectedListener,
      OnCompleteListener  {

    private static String TAG = TimelineActivity.class.getSimpleName();

    /**
     * Lets the anonymous listeners pass the activity as a Context or listener, where a bare this
     * would mean the listener object itself.
     */
    private TimelineActivity self = this;

    /**
     * Set when a page comes back with no rows. While it is set, onScroll still switches
     * pull-to-refresh but starts no further scroll loads until resetTimeline() clears it.
     */
    private boolean endReached = false;
    /**
     * Shared by updateTimeline() and addNewRowOnHead(). While a request is in flight, further
     * calls return without loading, so repeated scroll or timer triggers do not overlap.
     */
    private boolean loading = false;

    /**
     * Static, so each new instance replaces the loader that every adapter's thumbnails read. All
     * of them send through the app's one request queue.
     */
    public static ImageLoader imageLoader;
    /**
     * listView shows the loaded rows and dummyListView the single placeholder row; resetTimeline()
     * shows only the placeholder list, and each added row switches the view back to listView.
     */
    private ListView listView;
    private ListView dummyListView;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeLayout;
    private ToggleButton autoRefreshToggle;
    private Button jumpButton;

    /**
     * Backing lists of the two adapters. resetTimeline() replaces them along with the adapters, so
     * load callbacks that add to timelineItems always fill the adapter currently on listView.
     */
    private ArrayList<ItemStateDto> timelineItems;
    private ArrayList<ItemStateDto> dummyItems;
    /**
     * Smallest seq among loaded rows. Scroll loads start at seqMin - 1, so the next page begins
     * below every row shown. It is null until resetTimeline() first runs.
     */
    private Long seqMin;
    /**
     * Takes the from value of each successful list result, and is reset to NO_VALUE_MINUS_ONE on
     * create and after delete-all.
     */
    private Long fromSeq;
    /**
     * Created by attachAutoRefresh(), which cancels any earlier timer first, so at most one timer
     * posts refreshes.
     */
    private Timer refreshTimer = null;

    /**
     * Holds the query DTO's getWatchId() value and is sent with every list request. It stays
     * null when the extra is absent.
     */
    private String watchId;

    /**
     * Created while the activity is constructed on the main thread, so the auto-refresh timer
     * posts its loads through it to run on the UI thread.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline);

        Log.d(TAG, "start onCreate()");

        // get search query
        Intent intent = getIntent();
        // The extra is optional. Without it, the title is left unchanged and watchId stays null.
        UserSettingsDto query_dto = (UserSettingsDto) intent.getSerializableExtra("net.lanvevio.fmw.QUERY_DTO");
        if (query_dto != null) {
            watchId = query_dto.getWatchId();
            TextView title =  (TextView) findViewById(R.id.title);
            title.setText("速報履歴: " + query_dto.getName());

        }

        // 戻るボタン処理
        ImageView back = (ImageView) findViewById(R.id.imageViewBack);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Googleアド表示
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);


        // Start value for the first load, the same NO_VALUE_MINUS_ONE that addNewRowOnHead() and
        // auto-refresh send.
        fromSeq = AppConstants.NO_VALUE_MINUS_ONE;

        imageLoader = new ImageLoader(VolleyInitializer.getRequestQueue(), BitmapCacheHolder.instance);

        listView = (ListView) findViewById(R.id.listViewTimeline);
        dummyListView = (ListView) findViewById(R.id.listViewTimelineDummy);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        jumpButton = (Button) findViewById(R.id.buttonJump);
        autoRefreshToggle = (ToggleButton) findViewById(R.id.buttonAutoRefresh);

        // Started before resetTimeline() builds timelineItems, seqMin and the adapters. Its
        // onResult uses all three, so the result must arrive after onCreate() has returned.
        updateTimeline(fromSeq);
        // The listeners are set before swipeLayout is assigned below, which is why onScroll checks
        // swipeLayout for null.
        listView.setOnScrollListener(scrollListener);
        dummyListView.setOnScrollListener(scrollListener);
        // Hidden from the start, but onPause() and onResume() still read its checked state.
        autoRefreshToggle.setVisibility(View.GONE);
        autoRefreshToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (autoRefreshToggle.isChecked()) {
                    attachAutoRefresh();
                }
                else {
                    detachAutoRefresh();
                }
            }
        });
        resetTimeline();

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipelayout);
        swipeLayout.setOnRefreshListener(this);
        // Pull-to-refresh stays off until onScroll sees the list at its very top.
        swipeLayout.setEnabled(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "start onPause()");
        // Stops the timer while paused. onResume() makes a new one if the toggle is still checked,
        // and that timer first fires after 100 ms.
        if (autoRefreshToggle.isChecked()) {
            detachAutoRefresh();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "start onResume()");
        if (autoRefreshToggle.isChecked()) {
            attachAutoRefresh();
        }
    }

    /**
     * ページ指定時のリスナ
     */
    @Override
    public void onItemSelected(Long seq) {
        // A page jump clears everything and loads from the chosen seq. While another load is
        // running the jump is dropped and the list kept, since that load's rows would fill the
        // new list.
        if (loading) {
            return;
        }
        resetTimeline();
        updateTimeline(seq);
    }

    /**
     * リスト更新用のクラス
     *
     */
    public class TimelineAdapter extends ArrayAdapter<ItemStateDto> {
        private LayoutInflater inflater;

        /**
         * The resource id reaches ArrayAdapter, but getView() always inflates list_item_timeline
         * itself, so resetTimeline() passes 0.
         */
        public TimelineAdapter(Context context, int textViewResourceId, ArrayList<ItemStateDto> items) {
            super(context, textViewResourceId, items);
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent){
            // Picks one of three frames per row: the ad frame for ad rows, the dummy frame for
            // placeholders, and otherwise the item frame, which is filled and wired to open the
            // item or delete the row. Each bind sets all three visibilities, because a recycled
            // view may have shown another kind of row.
            final ItemStateDto timelineRowDto = getItem(position);

            ViewHolder holder;

            // A new view gets a new holder. A recycled view reuses the holder stored as its tag at
            // the end of its previous bind.
            if(convertView == null){
                // ViewHolderパターンを用いることで、再利用ビューのfindViewById()呼び出しを減らす

                convertView = inflater.inflate(R.layout.list_item_timeline, parent, false);
                holder = new ViewHolder();

                holder.thumbnail = (NetworkImageView) convertView.findViewById(R.id.networkImageViewThumb);

                holder.nameText = (TextView) convertView.findViewById(R.id.textViewName);
                holder.priceText = (TextView) convertView.findViewById(R.id.textViewPrice);
                holder.watchNameText = (TextView) convertView.findViewById(R.id.textViewWatchName);
                holder.dateText = (TextView) convertView.findViewById(R.id.textViewDate);
                holder.serviceImage = (ImageView) convertView.findViewById(R.id.serviceImage);
                holder.seqText = (TextView) convertView.findViewById(R.id.textViewSeq);
                holder.normalFrame = (FrameLayout) convertView.findViewById(R.id.frameLayoutNormal);
                holder.adFrame = (FrameLayout) convertView.findViewById(R.id.frameLayoutAd);
                holder.dummyFrame = (FrameLayout) convertView.findViewById(R.id.frameLayoutDummy);
                holder.adView = (AdView) convertView.findViewById(R.id.adViewInTimelineRow);

            }
            else{
                holder = (ViewHolder)convertView.getTag();
            }

            // Ad rows are the empty ItemStateDto objects inserted by updateTimeline(). They carry
            // no item detail, so only the ad is loaded.
            if (Boolean.TRUE.equals(timelineRowDto.isAdRow())) {
                holder.normalFrame.setVisibility(View.GONE);
                holder.adFrame.setVisibility(View.VISIBLE);
                holder.dummyFrame.setVisibility(View.GONE);
                // A new ad request is made on each bind of an ad row, including each time a
                // recycled view is bound again.
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                holder.adView.loadAd(adRequest);

            } else if (Boolean.TRUE.equals(timelineRowDto.isPlaceholder())) {
                holder.normalFrame.setVisibility(View.GONE);
                holder.adFrame.setVisibility(View.GONE);
                holder.dummyFrame.setVisibility(View.VISIBLE);


            } else {
                holder.normalFrame.setVisibility(View.VISIBLE);
                holder.adFrame.setVisibility(View.GONE);
                holder.dummyFrame.setVisibility(View.GONE);
                // A row deleted by its remove button stays hidden when its view is rebound,
                // because the hidden state lives in the dto's removed flag.
                if (timelineRowDto.isRemoved()) {
                    holder.normalFrame.setVisibility(View.GONE);
                }
                final ItemDetailDto item = timelineRowDto.getItemDetail();
                final UserSettingsDto query_dto = timelineRowDto.getSettings();
                if (item != null) {
                    holder.nameText.setText(item.getName());

                    holder.priceText.setText(ItemUtils.formatPrice(item.getPrice()));
                    holder.watchNameText.setText(query_dto.getName());
                    // レコードをListViewに表示
                    holder.thumbnail.setImageUrl(item.getThumbnailUrl(), imageLoader);
                    holder.dateText.setText(ItemUtils.formatTimestampSeconds(item.getModified()));

                    // Shows the row's seq, the same id the remove button sends and the one seq
                    // paging compares.
                    holder.seqText.setText(timelineRowDto.getId().toString());


                    final String serviceId = item.getService();
                    // Stays 0 for line or any unknown service. setImageResource(0) then leaves the
                    // icon empty, which also clears an icon left over from a recycled view.
                    int resource = 0;
                    if ("mercari".equals(serviceId)) {
                        resource = R.drawable.mercari;

                    } else if ("fril".equals(serviceId)) {
                        resource = R.drawable.fril;

                    } else if ("rakuma".equals(serviceId)) {
                        resource = R.drawable.rakuma;
                    } else if ("line".equals(serviceId)) {
                        // LINE has no icon
                    } else if ("otamart".equals(serviceId)) {
                        resource = R.drawable.otamart;

                    } else if ("zozo-f".equals(serviceId)) {
                        resource = R.drawable.zozo_f;
                    } else if ("ticketcamp".equals(serviceId)) {
                        resource = R.drawable.ticketcamp;
                    } else if ("shoppies".equals(serviceId)) {
                        resource = R.drawable.shoppies;
                    } else if ("yauc".equals(serviceId)) {
                        resource = R.drawable.yahoo_auction_logo_300x300;
                    } else if ("paypay".equals(serviceId)) {
                        resource = R.drawable.paypay300;
                    } else if ("bukuma".equals(serviceId)) {
                        resource = R.drawable.bukuma_logo;
                    } else if ("monoqn".equals(serviceId)) {
                        resource = R.drawable.monoqn;
                    }else {
                        Log.e(TAG, "Exceptional service");
                    }

                    holder.serviceImage.setImageResource(resource);

                    //  商品詳細画面を表示
                    FrameLayout frameLayoutNormal = (FrameLayout) convertView.findViewById(R.id.frameLayoutNormal);
                    frameLayoutNormal.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d(TAG, "frameLayoutNormal clicked");
                            Intent i = new Intent(self, ItemActivity.class);
                            i.putExtra("net.lanvevio.fmw.ITEM_DTO", item);
                            i.putExtra("net.lanvevio.fmw.ITEM_QUERY_DTO", query_dto);
                            startActivity(i);
                        }
                    });

                    //  商品を非表示にする
                    Button removeButton = (Button) convertView.findViewById(R.id.btnRemove);
                    removeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d(TAG, "btnRemove clicked. seq:" + timelineRowDto.getId());

                            TimelineDeleteLoader loader = new TimelineDeleteLoader(new AsyncJsonLoader.Callback() {
                                @Override
                                public void onStart() {


                                }
                                @Override
                                public void onProgress(int progress) {

                                }
                                @Override
                                public void onResult(JSONObject result) {
                                    // A null result or a status other than 200 leaves the row
                                    // shown, with no message to the user.
                                    if (result == null) {

                                        Log.w(TAG, "result is null");
                                        return;
                                    }
                                    Log.d("result", result.toString());
                                    try {
                                        if (!"200".equals(result.getString("status"))) {
                                            return;

                                        }

                                        if ("200".equals(result.getString("status"))) {
                                            // The row is hidden through its dto's removed flag when
                                            // the views are bound again: the view tapped may show
                                            // another row by now.
                                            timelineRowDto.setRemoved(true);
                                            notifyDataSetChanged();

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                @Override
                                public void cancel() {

                                }
                            });
                            // Sends the row's seq. The callback above runs when the server
                            // answers.
                            loader.load(self, self, timelineRowDto.getId());

                        }
                    });
                }
            }
            // Stored on every bind, for new and recycled views alike, so the next recycle finds
            // the holder.
            convertView.setTag(holder);

            return convertView;

        }
    }

    /**
     * ヴューホルダーパターン用クラス
     */
    static class ViewHolder {
        /**
         * Views looked up once per inflated row: the three frames, of which exactly one is shown
         * per bind, plus the item fields and the ad view inside them.
         */
        FrameLayout normalFrame;
        FrameLayout adFrame;
        FrameLayout dummyFrame;
        NetworkImageView thumbnail;
        TextView nameText;
        TextView priceText;
        TextView watchNameText;
        TextView dateText;
        ImageView serviceImage;
        TextView seqText;
        AdView adView;
    }

    /**
     * Pull-to-refresh load. It fetches the first page (start NO_VALUE_MINUS_ONE) and puts only
     * rows whose seq is above the head row's seq at the top, keeping the server's order among
     * them. For example, with head seq 120 and rows 123, 122, 121, 120 returned, the first three
     * go to indices 0, 1 and 2, and 120 is skipped. No ad rows are added here.
     */
    private void addNewRowOnHead() {
        Log.d("TimelineActivity", "addNewRowOnHead()");
        // A pull made while another load runs is dropped, and its spinner stopped.
        if (loading) {
            swipeLayout.setRefreshing(false);
            return;
        }
        loading = true;
        TimelineList3Loader loader = new TimelineList3Loader(new AsyncJsonLoader.Callback() {
            @Override
            public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onResult(JSONObject result) {
                // Runs first, so the spinner stops on every outcome, including a null or failed
                // result.
                swipeLayout.setRefreshing(false);
                loading = false;

                progressBar.setVisibility(View.GONE);
                if (result == null) {
                    Toast.makeText(self, "通信エラーもしくはサーバでエラーが発生しました。", Toast.LENGTH_LONG)
                            .show();
                    return;
                }
                Log.d("result", result.toString());
                try {

                    // A non-200 status shows the server's errorMessage and leaves the rows and
                    // endReached as they were.
                    if (!"200".equals(result.getString("status"))) {
                        Toast.makeText(self, result.getString("errorMessage"), Toast.LENGTH_LONG)
                                .show();
                        return;
                    }

                    // The value is discarded, but getInt throws JSONException when page is missing
                    // or not a number, which skips every row and goes to the catch.
                    result.getInt("page");
                    fromSeq = result.getLong("from");

                    // Index 0 always holds a server row, since ad rows only follow a server row
                    // and head inserts add none. With an empty list, the 0 lets every returned row
                    // in.
                    Long seqMax = 0l;
                    if (timelineItems.size() > 0) {
                        seqMax = timelineItems.get(0).getId();
                    }
                    int index = 0;

                    JSONArray timelineRowsJsonAry = result.getJSONArray("timelineRowList");
                    for (int i = 0; i < timelineRowsJsonAry.length(); i++) {

                        ItemStateDto timelineRowDto = TimelineParser.parseTimeline(timelineRowsJsonAry.getJSONObject(i));
                        Log.d("seq", timelineRowDto.getId().toString());

                        if (timelineRowDto.getId() > seqMax) {
                            // Keeps seqMin the smallest seq listed, even when the list was empty
                            // before this pull.
                            if (timelineRowDto.getId() < seqMin) {
                                seqMin = timelineRowDto.getId();
                            }
                            timelineItems.add(index,timelineRowDto);
                            index++;
                            listView.setVisibility(View.VISIBLE);
                            dummyListView.setVisibility(View.GONE);
                        }
                    }
                    // 終端判定
                    if (timelineRowsJsonAry.length() == 0) {
                        // An empty pull also sets endReached, which stops scroll loads until the
                        // next resetTimeline().
                        endReached = true;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ((ArrayAdapter) listView.getAdapter()).notifyDataSetChanged();
            }

            @Override
            public void cancel() {
                // Clears the same state as onResult, so a cancelled pull does not leave loading
                // set and block later loads.
                swipeLayout.setRefreshing(false);
                loading = false;

                progressBar.setVisibility(View.GONE);
            }
        });
        String step =AppConstants.TIMELINE_STEP.toString();
        loader.load(this, this, AppConstants.NO_VALUE_MINUS_ONE.toString(), step, watchId);

    }

    /**
     * Starts a timer that fires after 100 ms and then every 30 seconds, posting
     * updateTimeline(NO_VALUE_MINUS_ONE) through handler so the load runs on the UI thread. The
     * loading flag drops ticks that arrive while a load is in flight.
     */
    private void attachAutoRefresh() {
        Log.d("TimelineActivity", "start attachAutoRefresh()");
        if (refreshTimer != null) {
            refreshTimer.cancel();

        }
        // true makes the timer thread a daemon, so it does not keep the process alive.
        refreshTimer = new Timer(true);
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateTimeline(AppConstants.NO_VALUE_MINUS_ONE);

                    }
                });

            }
        }, 100, 30000);
    }

    /**
     * Drops all rows and the end flag, builds new lists and adapters for both list views, and
     * shows the placeholder list with its one row. A load already in flight adds its rows to the
     * new timelineItems, because callbacks read the field when they run.
     */
    private void resetTimeline() {
        endReached = false;
        timelineItems = new ArrayList<ItemStateDto>();
        dummyItems = new ArrayList<ItemStateDto>();
        // 2147483646, so the first parsed row with a smaller seq becomes the minimum. A scroll
        // load made before any row arrives starts at 2147483645.
        seqMin = new Long(Integer.MAX_VALUE - 1);
        ArrayAdapter adapter = new TimelineAdapter(self,0,timelineItems);
        ArrayAdapter dummyAdapter = new TimelineAdapter(self,0, dummyItems);
        listView.setAdapter(adapter);
        dummyListView.setAdapter(dummyAdapter);
        // Placeholder row: a placeholder flag of true makes getView() show the dummy frame. Its id of
        // 0 is not parsed as an item.
        ItemStateDto dummyItem = new ItemStateDto();
        dummyItem.setId(0l);
        dummyItem.setPlaceholder(true);
        dummyItems.add(dummyItem);
        listView.setVisibility(View.GONE);
        dummyListView.setVisibility(View.VISIBLE);

    }

    /**
     * refreshTimer must already exist. Callers reach this only after attachAutoRefresh() has run
     * for a checked toggle.
     */
    private void detachAutoRefresh() {
        Log.d("TimelineActivity", "start dettachAutoRefresh()");
        // Keeps the cancelled timer in the field. attachAutoRefresh() cancels it again, which
        // Timer allows, before replacing it.
        refreshTimer.cancel();
    }


    /**
     * Appends one page, starting at seqMax, to the end of the list. seqMax is sent as the starting
     * seq and AppConstants.TIMELINE_STEP as the step.
     */
    private void updateTimeline(Long seqMax) {

        Log.d("TimelineActivity", "updateTimeline() seqMax:" + seqMax.toString());

        // Drops the call while any load runs, including a pull refresh, so a scroll or timer
        // trigger that comes during a load is lost, not queued.
        if (loading) {
            return;
        }
        loading = true;
        /*
         * 通知を取得するAPIを叩く
         */
        TimelineList3Loader loader = new TimelineList3Loader(new AsyncJsonLoader.Callback() {
            @Override
            public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onResult(JSONObject result) {
                // Cleared before the checks below, so a failed or empty result still lets the next
                // load start.
                loading = false;
                progressBar.setVisibility(View.GONE);
                if (result == null) {
                    Toast.makeText(self, "通信エラーもしくはサーバでエラーが発生しました。", Toast.LENGTH_LONG)
                            .show();
                    return;
                }
                Log.d("result", result.toString());
                try {

                    if (!"200".equals(result.getString("status"))) {
                        Toast.makeText(self, result.getString("errorMessage"), Toast.LENGTH_LONG)
                                .show();
                        return;
                    }

                    result.getInt("page");
                    fromSeq = result.getLong("from");



                    JSONArray timelineRowsJsonAry = result.getJSONArray("timelineRowList");
                    for (int i = 0; i < timelineRowsJsonAry.length(); i++) {

                        ItemStateDto timelineRowDto = TimelineParser.parseTimeline(timelineRowsJsonAry.getJSONObject(i));
                        Log.d("seq", timelineRowDto.getId().toString());

                        // Unlike addNewRowOnHead(), rows are appended in the server's order with
                        // no comparison against rows already listed.
                        if (timelineRowDto.getId() < seqMin) {
                            seqMin = timelineRowDto.getId();
                        }
                        // Server rows must not have adRow set to true, since getView() would
                        // render them as ad rows.
                        timelineRowDto.setAdRow(false);
                        timelineItems.add(timelineRowDto);
                        listView.setVisibility(View.VISIBLE);
                        dummyListView.setVisibility(View.GONE);

                        // 10件ごとに広告行を挿入
                        if (timelineRowDto.getId() % 10 == 0) {
                            // The ad depends on the row's seq, not its position: with seqs 31 down
                            // to 12 returned, ads follow seq 30 and seq 20, and a page whose seqs
                            // contain no multiple of ten gets none. The ad row's seq is never set
                            // here, which is why getView() tests isAdRow() before reading any
                            // other field.
                            ItemStateDto adRow = new ItemStateDto();
                            adRow.setAdRow(true);
                            timelineItems.add(adRow);
                        }

                    }
                    // 終端判定
                    if (timelineRowsJsonAry.length() == 0) {
                        endReached = true;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ((ArrayAdapter) listView.getAdapter()).notifyDataSetChanged();
            }

            @Override
            public void cancel() {
                loading = false;
                progressBar.setVisibility(View.GONE);
            }
        });
        String step =AppConstants.TIMELINE_STEP.toString();
        // Sends seqMax as the start. Scroll loads pass seqMin - 1, page jumps pass the chosen seq,
        // and the first load and auto-refresh pass NO_VALUE_MINUS_ONE.
        loader.load(this, this, seqMax.toString(), step, watchId);



    }

    /**
     * Shared by both list views. It turns pull-to-refresh on only while the first row sits flush
     * with the top. When the last item is in view, a new thread posts updateTimeline(seqMin - 1)
     * to the UI thread.
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        private int lastScrollCount = 0;
        boolean loadTriggered = false;
        boolean scrollDone = false;
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (swipeLayout != null && view != null) {
                if (view.getChildCount() > 0 && view.getFirstVisiblePosition() == 0 &&
                        view.getChildAt(0) != null &&
                        view.getChildAt(0).getTop() == 0) {
                    swipeLayout.setEnabled(true);
                }
                else {
                    swipeLayout.setEnabled(false);

                }
            }
            if (endReached) {
                return;
            }

            // True when the last item is in view: with 25 items, 5 visible and the first visible
            // at 20, 25 - 5 == 20. It also holds for the placeholder list (1 - 1 == 0) and for an
            // empty list (0 - 0 == 0), so each such callback tries a load, and the loading flag
            // drops the extra ones.
            if (totalItemCount - visibleItemCount == firstVisibleItem) {
                loadTriggered = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Reads seqMin when the posted code runs, so it uses the value
                                // left by any result handled in between.
                                updateTimeline(seqMin - 1);
                                loadTriggered = false;
                            }

                        });
                        loadTriggered = false;
                    }
                }).start();
            }
        }
    };




    @Override
    public void onRefresh() {

        // Called by swipeLayout on a pull, which onScroll enables only at the top of the list.
        addNewRowOnHead();
    }

    /**
     * 削除確認ダイアログ その２ 問い合わせ結果受け取り
     */
    @Override
    public void onComplete() {
        // Runs once the delete-all confirmation is given. It asks the server to delete the whole
        // timeline and, on status 200, resets the list to its placeholder without starting a new
        // load itself. On failure it shows the server's errorMessage or a network error toast and
        // keeps the list.
        Log.d(TAG, "doPositiveClick()");

        TimelineDeleteAllTask timelineDeleteTask = new TimelineDeleteAllTask(new AsyncJsonLoader.Callback() {
            @Override
            public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onResult(JSONObject result) {
                // Also clears loading and stops the swipe spinner, as the list loaders' callbacks
                // do.
                swipeLayout.setRefreshing(false);
                loading = false;
                progressBar.setVisibility(View.GONE);
                if (result == null) {
                    Toast.makeText(self, "通信エラーもしくはサーバでエラーが発生しました。", Toast.LENGTH_LONG)
                            .show();
                    return;
                }
                Log.d("result", result.toString());
                try {

                    if (!"200".equals(result.getString("status"))) {
                        Toast.makeText(self, result.getString("errorMessage"), Toast.LENGTH_LONG)
                                .show();
                        return;
                    }

                    Toast.makeText(self, "全消しに成功しました", Toast.LENGTH_LONG)
                            .show();
                    fromSeq = AppConstants.NO_VALUE_MINUS_ONE;
                    resetTimeline();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void cancel() {
                swipeLayout.setRefreshing(false);
                loading = false;
                progressBar.setVisibility(View.GONE);

            }
        });
        timelineDeleteTask.start(this, self);
    }

    /**
     * 削除確認ダイアログ表示
     * @param view
     */
    public void onClickDeleteAll(View view) {

        ConfirmDialogFragment confirmDialog = ConfirmDialogFragment.newInstance("タイムラインの全削除の確認", "タイムラインのデータを全て削除してもよいですか？");
        // The activity registers as the listener, so a confirmation leads to onComplete().
        confirmDialog.setListener(this);
        confirmDialog.show(getFragmentManager(), "span_setting_dialog2");

    }

    /**
     * ページジャンプダイアログ表示
     * @param view
     */
    public void onClickJump(View view) {
        PageJumpDialogFragment pageJumpDialog = new PageJumpDialogFragment();
        // The activity is passed as the dialog's listener, and onItemSelected() handles a chosen
        // seq.
        pageJumpDialog.setListener(this);
        pageJumpDialog.show(getFragmentManager(), "span_setting_dialog");

    }
}
