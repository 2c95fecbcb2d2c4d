/*
 * Shows the items a search query returns as a scrolling list and opens an item's detail screen
 * when a row is tapped. onCreate reads the UserSettingsDto from the QUERY_DTO extra and passes it
 * to a PreviewItemLoader. The loader's callback shows the progress bar, then on a "200" status
 * turns each itemList entry into an ItemDetailDto with ItemParser and sets an ItemAdapter over
 * that list. ItemAdapter fills each recycled row with the name, the formatted date and price, a
 * service icon picked by service name, and the first image URL, loaded through the static
 * imageLoader. The click listener looks items up by row position, so it relies on the adapter and
 * the items field sharing one list.
 */
package net.lanvevio.fmw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import net.lanvevio.fmw.api.AsyncJsonLoader;
import net.lanvevio.fmw.api.PreviewItemLoader;
import net.lanvevio.fmw.cache.BitmapCacheHolder;
import net.lanvevio.fmw.cache.VolleyInitializer;
import net.lanvevio.fmw.dto.ItemDetailDto;
import net.lanvevio.fmw.dto.UserSettingsDto;
import net.lanvevio.fmw.service.ItemParser;
import net.lanvevio.fmw.util.ItemUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrgSearchResultActivity extends AppCompatActivity {

    private static String TAG = TimelineActivity.class.getSimpleName();

    /**
     * Holds this activity so the anonymous callback and listener below can pass it wherever a
     * Context is needed.
     */
    private OrgSearchResultActivity activity = this;

    private ListView listView;
    private ProgressBar progressBar;

    /**
     * Replaced by a new list on each "200" result. The same instance backs the adapter, so a row's
     * position is also its index here.
     */
    private ArrayList<ItemDetailDto> items;
    private UserSettingsDto queryDto;

    /**
     * Static, and replaced on every onCreate, so all adapters use the loader of the most recently
     * created instance. Every loader sends its requests through the app's one queue.
     */
    public static ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_search_result);

        ImageView imageViewBack = (ImageView)findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // listView
        listView = (ListView)findViewById(R.id.listViewSearch);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);

        // ImageLoader
        imageLoader = new ImageLoader(VolleyInitializer.getRequestQueue(), BitmapCacheHolder.instance);

        // 検索クエリの取得
        Intent i = getIntent();
        // The local copy is what goes to the loader. The field only keeps it on the activity.
        UserSettingsDto queryDto = (UserSettingsDto)i.getSerializableExtra("net.lanvevio.fmw.QUERY_DTO");
        this.queryDto = queryDto;

        // 読み込み処理
        PreviewItemLoader loader = new PreviewItemLoader(new AsyncJsonLoader.Callback() {
            @Override
            public void onStart() {
                // Shown on start and hidden at the top of onResult, so the bar goes away on
                // success, on an error status and on a null result alike.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onResult(JSONObject result) {
                progressBar.setVisibility(View.GONE);

                if (result != null) {
                    Log.d("result", result.toString());
                    try {
                        // JSONObject.getString also turns a numeric status into text, so 200 sent
                        // as a number still matches the "200" case.
                        String statusCode = result.getString("status");

                        switch (statusCode) {
                            case "200" :
                                // Filled in full before any adapter is built. If a JSONException
                                // is thrown partway through, the catch below runs, so no adapter
                                // is set and the list keeps whatever it showed before.
                                items = new ArrayList<>();
                                // success
                                JSONArray itemList = result.getJSONArray("itemList");

                                for (int i = 0; i < itemList.length(); i++) {
                                    JSONObject jsonItem = itemList.getJSONObject(i);
                                    Log.d("name", jsonItem.getString("name"));
                                    ItemDetailDto itemDetailDto = ItemParser.parseItem(jsonItem);

                                    Log.d("postageType", itemDetailDto.getPostageType().toString());
                                    items.add(itemDetailDto);
                                }

                                // Resource 0 is never inflated, because getView below builds every
                                // row itself.
                                ItemAdapter adapter = new ItemAdapter(activity, 0, items);

                                listView.setAdapter(adapter);

                                // 0件の場合はその旨をtoastで通知
                                if (items.size() == 0) {
                                    Toast.makeText(activity, "ここ数日でヒットする商品はありませんでした", Toast.LENGTH_SHORT).show();
                                }

                                break;
                            // Any status other than "200" lands here. If errorMessage is missing,
                            // getString throws, and the catch only logs the stack trace with no
                            // toast.
                            default:
                                // failure
                                Toast.makeText(activity, result.getString("errorMessage"),Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // Parsing errors only reach the log. The user sees no message and the
                        // progress bar is already hidden.
                        e.printStackTrace();
                    }
                } else {
                    // A null result is the only case that gets the generic communication error
                    // toast.
                    Log.w(TAG, "result is null");
                    Toast.makeText(activity, "通信エラーもしくはサーバでエラーが発生しました。", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void cancel() {

            }
        });
        // The DTO read from the intent is passed as is. Results arrive only through the callback
        // above.
        loader.load(this, this, queryDto);


        // itemクリック時のイベント
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // No rows exist until the adapter is set on a "200" result, so items is filled before
            // any click can reach items.get(position).
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 遷移
                ItemDetailDto itemDetailDto = items.get(position);
                Intent intent = new Intent(OrgSearchResultActivity.this, ItemActivity.class);
                intent.putExtra("net.lanvevio.fmw.ITEM_DTO", itemDetailDto);
                startActivity(intent);
            }
        });

    }


    /**
     * リストのアダプター
     */
    public class ItemAdapter extends ArrayAdapter<ItemDetailDto> {
        private LayoutInflater inflater;

        /**
         * The inflater is taken once from the context and reused for every new row.
         */
        public ItemAdapter(Context context, int resource, ArrayList<ItemDetailDto> objects) {
            super(context, resource, objects);
            this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Uses the ViewHolder pattern. A new row view is inflated and its child views are looked
         * up once, then the holder is stored as the view's tag. A recycled convertView reuses its
         * holder, and every field is set again so no value from an earlier item is left behind.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemAdapter.ViewHolder holder;

            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.list_item_itemlist, parent, false);

                holder = new ItemAdapter.ViewHolder();
                holder.image = (NetworkImageView) convertView.findViewById(R.id.icon);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.price = (TextView) convertView.findViewById(R.id.price);
                holder.modified = (TextView) convertView.findViewById(R.id.modified);
                holder.serviceImage = (ImageView)convertView.findViewById(R.id.serviceImage);
                convertView.setTag(holder);
            } else {
                holder = (ItemAdapter.ViewHolder)convertView.getTag();
            }

            // 画像以外
            ItemDetailDto item = getItem(position);
            holder.name.setText(item.getName());
            String modifiedDate = ItemUtils.formatTimestampSeconds(item.getModified());
            holder.modified.setText(modifiedDate);
            String price = ItemUtils.formatPrice(item.getPrice());
            holder.price.setText(price);

            // サービスアイコン
            String serviceName = item.getService();
            // Stays 0 for "line" and for any unknown name. setImageResource(0) leaves the view
            // with no drawable, which also clears the icon of the row's earlier item when the view
            // is recycled.
            int imageId = 0;
            if ("mercari".equals(serviceName)) {
                imageId = R.drawable.mercari;
            } else if ("fril".equals(serviceName)) {
                imageId = R.drawable.fril;
            } else if ("rakuma".equals(serviceName)) {
                imageId = R.drawable.rakuma;
            } else if ("line".equals(serviceName)) {
                // line はアイコンなし
            } else if ("otamart".equals(serviceName)) {
                imageId = R.drawable.otamart;
            } else if ("zozo-f".equals(serviceName)) {
                imageId = R.drawable.zozo_f;
            } else if ("ticketcamp".equals(serviceName)) {
                imageId = R.drawable.ticketcamp;
            } else if ("shoppies".equals(serviceName)) {
                imageId = R.drawable.shoppies;
            } else if ("yauc".equals(serviceName)) {
                imageId = R.drawable.yahoo_auction_logo_300x300;
            } else if ("paypay".equals(serviceName)) {
                imageId = R.drawable.paypay300;
            } else if ("bukuma".equals(serviceName)) {
                imageId = R.drawable.bukuma_logo;
            } else if ("monoqn".equals(serviceName)) {
                imageId = R.drawable.monoqn;
            } else {
                Log.e(TAG, "Exceptional service");
            }
            holder.serviceImage.setImageResource(imageId);

            // 画像
            String imageUrl;
            // A null or empty URL list falls back to the fixed placeholder image. Otherwise only
            // the first URL is shown.
            if (item.getImageUrls() != null && item.getImageUrls().size() > 0) {
                imageUrl = item.getImageUrls().get(0);
            } else {
                imageUrl = "https://assets.example/img/noimage300g.png";
            }
            // setImageUrl with the shared imageLoader replaces any request a recycled
            // NetworkImageView made for its earlier row.
            Log.d("url", imageUrl);

            // 画像ロード
            holder.image.setImageUrl(imageUrl, imageLoader);

            return convertView;
        }

        /**
         * Caches the five child views of one row so getView skips findViewById on recycled rows.
         */
        class ViewHolder {
            NetworkImageView image;
            TextView name;
            TextView price;
            TextView modified;
            ImageView serviceImage;
        }
    }
}
