/*
 * Shows a sample of the items a search query would match and the server's estimate of how many
 * notifications a day it would produce, then lets the user go on to WatchConfigActivity or back
 * out. onCreate reads the query, the update flag and the query being updated from the intent, then
 * starts PreviewItemLoader. Its callback fills items, processingSpeed and the speed label, then
 * installs an ItemAdapter. onClickOk relies on that callback having succeeded, because
 * processingSpeed stays null until then. Rows are drawn by ItemAdapter, which loads thumbnails
 * through the static imageLoader.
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

public class QueryPreviewActivity extends AppCompatActivity {

	/**
	 * Lets the anonymous callbacks pass the activity as a Context without writing
	 * QueryPreviewActivity.this.
	 */
	private QueryPreviewActivity self = this;

	private static String logTag = TimelineActivity.class.getSimpleName();

	private ListView listView;
	/**
	 * Null until a successful response; the same list backs the adapter and is indexed by the item
	 * click listener.
	 */
	private ArrayList<ItemDetailDto> items;
	
	private ProgressBar progressBar;
	private UserSettingsDto queryDto;
	private TextView speedText;
	
	/**
	 * Static so ItemAdapter.getView can reach it; it is replaced on every onCreate.
	 */
	public static ImageLoader imageLoader;
	
	/**
	 * Estimated notifications per day, taken from the response's "speed"; stays null until a
	 * response is parsed, which onClickOk checks for.
	 */
	private Double processingSpeed;
	
	/**
	 * This flag and updatingQuery are not used here; they are only forwarded to
	 * WatchConfigActivity.
	 */
	private boolean updateMode;
	private UserSettingsDto updatingQuery;

	public void onClickCancel(View v) {
		finish();
	}
	
	public void onClickOk(View v) {
		// Reached when OK is tapped before the load finishes or after it failed.
		if (processingSpeed == null) {
			Log.e("", "processingSpeed is null.");
			return;
		}
	
		// reject queries that would notify too many items per day
		if (processingSpeed >= 5000d) {
			// The check is inclusive: a speed of 4999.9 proceeds, while exactly 5000.0 shows this
			// toast and stays on the screen.
			Toast.makeText(self, "１日あたりの通知数が約5,000以下になるように条件をしぼってください", Toast.LENGTH_LONG).show();
		} else {
			// Forwards the query, the flag and the updating query under the same extra keys that
			// onCreate read them from.
			Intent intent = new Intent(this, WatchConfigActivity.class);
			intent.putExtra("net.lanvevio.fmw.QUERY_DTO", queryDto);
			intent.putExtra("net.lanvevio.fmw.QUERY_MODE", updateMode);
			intent.putExtra("net.lanvevio.fmw.EXTRA_UPDATING_QUERY_DTO", updatingQuery);
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_preview);

		ImageView backImage = (ImageView) findViewById(R.id.imageViewBack);
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		listView = (ListView) findViewById(R.id.listViewPreview);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		speedText = (TextView) findViewById(R.id.textViewSpeed);
		
		// A new loader is made on each onCreate, on the app's one request queue, and bitmaps go
		// through the shared BitmapCacheHolder.instance.
		imageLoader = new ImageLoader(VolleyInitializer.getRequestQueue(), BitmapCacheHolder.instance);
		
		
		Intent intent = getIntent();
		// May be null if the extra is missing; it is passed to the loader as is.
		queryDto = (UserSettingsDto) intent.getSerializableExtra("net.lanvevio.fmw.QUERY_DTO");
		
		updateMode = intent.getBooleanExtra("net.lanvevio.fmw.QUERY_MODE", false);
		updatingQuery = (UserSettingsDto) intent.getSerializableExtra("net.lanvevio.fmw.EXTRA_UPDATING_QUERY_DTO");
		
		Log.d("updateMode", String.valueOf(updateMode));

		PreviewItemLoader loader = new PreviewItemLoader(new AsyncJsonLoader.Callback() {
			@Override
			public void onStart() {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onProgress(int progress) {
			}

            @Override
            public void onResult(JSONObject result) {
				// Hidden before any branch, so the spinner does not stay visible after an error
				// return.
				progressBar.setVisibility(View.GONE);

                if (result == null) {
                    Toast.makeText(self, "通信エラーもしくはサーバでエラーが発生しました。", Toast.LENGTH_LONG).show();
                    return;
                }

                Log.d("result", result.toString());

                try {

                    String status = result.getString("status");
                    // The status is compared as the string "200"; any other value shows the
                    // server's errorMessage and leaves the list empty.
                    if (!"200".equals(status)) {
                        Toast.makeText(self, result.getString("errorMessage"), Toast.LENGTH_LONG).show();

                        return;
                    }

                    items = new ArrayList<>();
                    JSONArray array = result.getJSONArray("itemList");
                    // For example, a speed of 3.14159 is shown as "3.14"; String.format uses the
                    // default locale, so the decimal separator can be a comma.
                    Double speed = result.getDouble("speed");
                    String formatSpeed = String.format("%.2f", speed);
                    speedText.setText("1日に約" + formatSpeed + "個の出品が通知されます");
                    // Set before the item loop, so a JSONException on one item still leaves OK
                    // usable even though no adapter gets installed.
                    processingSpeed = speed;

                    // Any JSONException in one item ends the whole loop in the catch, which only
                    // prints the trace.
                    for (int i = 0; i < array.length(); ++i) {
                        JSONObject itemJson = array.getJSONObject(i);
                        Log.d("name", itemJson.getString("name"));
                        ItemDetailDto item = ItemParser.parseItem(itemJson);
                        Log.d("postageType", item.getPostageType().toString());
                        items.add(item);
                    }
                    ItemAdapter adapter = new ItemAdapter(self, 0, items);
                    listView.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void cancel() {
            }
        });
		// The result arrives through the callback above; nothing after this line waits for it.
		loader.load(this, this, queryDto);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Intent intent = new Intent(self, ItemActivity.class);
				// Clicks are only possible once the adapter exists, and by then items is the list
				// the rows were built from.
				intent.putExtra("net.lanvevio.fmw.ITEM_DTO", items.get(position));
				startActivity(intent);
			}
		});
	}
	
	public class ItemAdapter extends ArrayAdapter<ItemDetailDto> {
		private LayoutInflater inflater;
		
		public ItemAdapter(Context context, int resourceId, ArrayList<ItemDetailDto> items) {
			super(context, resourceId, items);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		/**
		 * Reuses recycled rows, keeping their child views in a ViewHolder stored as the row's tag
		 * so findViewById runs only when a row is first inflated.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// get row object
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_itemlist, parent, false);
				
				holder = new ViewHolder();
				holder.icon = (NetworkImageView) convertView.findViewById(R.id.icon);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.modified = (TextView) convertView.findViewById(R.id.modified);
				holder.serviceImage = (ImageView) convertView.findViewById(R.id.serviceImage);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// get item object
			ItemDetailDto item = getItem(position);

			// set values into item object
			holder.name.setText(item.getName());
			String modified = ItemUtils.formatTimestampSeconds(item.getModified());
			holder.modified.setText(modified);
			String formatPrice = ItemUtils.formatPrice(item.getPrice());
			holder.price.setText(formatPrice);
			String url;
			// Uses only the first image; a null or empty list falls back to a fixed placeholder
			// image URL.
			if (item.getImageUrls() != null && item.getImageUrls().size() > 0) {
				 url = item.getImageUrls().get(0);
			} else {
				url = "https://s3-ap-northeast-1.amazonaws.com/example-bucket/img/noimage300g.png";
			}
			Log.d("url", url);
			
			// Loads through the shared imageLoader and its bitmap cache.
			holder.icon.setImageUrl(url, imageLoader);

			// set icon image based on service
			int imageResId = 0;
			// The service key is read from getService.
			String service = item.getService();
			// imageResId stays 0 for "line" and for any unlisted key; only unlisted keys are
			// logged as errors.
			if ("mercari".equals(service)) {
				imageResId = R.drawable.mercari;
			} else if ("fril".equals(service)) {
				imageResId = R.drawable.fril;
			} else if ("rakuma".equals(service)) {
				imageResId = R.drawable.rakuma;
			} else if ("line".equals(service)) {
				// no icon for this service
			} else if ("otamart".equals(service)) {
				imageResId = R.drawable.otamart;
			} else if ("zozo-f".equals(service)) {
				imageResId = R.drawable.zozo_f;
			} else if ("ticketcamp".equals(service)) {
				imageResId = R.drawable.ticketcamp;
			} else if ("shoppies".equals(service)) {
				imageResId = R.drawable.shoppies;
			} else if ("yauc".equals(service)) {
				imageResId = R.drawable.yahoo_auction_logo_300x300;
			} else if ("paypay".equals(service)) {
				imageResId = R.drawable.paypay300;
			} else if ("bukuma".equals(service)) {
				imageResId = R.drawable.bukuma_logo;
			} else if ("monoqn".equals(service)) {
				imageResId = R.drawable.monoqn;
			} else {
				Log.e(logTag, "Exceptional service");
			}
			holder.serviceImage.setImageResource(imageResId);

			return convertView;
		}
	}
	
	/**
	 * Static so it holds no reference to the activity; one instance is attached to each inflated
	 * row.
	 */
	static class ViewHolder {
		NetworkImageView icon;
		TextView name;
		TextView price;
		TextView modified;
		ImageView serviceImage;
	}
}
