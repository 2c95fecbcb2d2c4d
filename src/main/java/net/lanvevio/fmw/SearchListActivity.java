/*
 * Fetches the user's saved searches with SearchListTask, turns each JSON entry into a
 * UserSettingsDto through WatchParser, and shows them with SearchListAdapter. The adapter never
 * changes the loaded list. When its filter runs, it swaps in a narrowed copy, so getItem, getCount
 * and the row buttons all work on positions in the narrowed list. Row buttons open
 * SearchFormActivity to edit an entry or ask before deleting it. A delete goes through
 * SearchDeleteTask and then reloads the list, and a row tap opens OrgSearchResultActivity.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import net.lanvevio.fmw.api.AsyncJsonLoader;
import net.lanvevio.fmw.api.SearchDeleteTask;
import net.lanvevio.fmw.api.SearchListTask;
import net.lanvevio.fmw.dto.UserSettingsDto;
import net.lanvevio.fmw.service.WatchParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's saved searches from the server. Each row shows an entry's getName() text,
 * and the SearchView narrows the rows locally by that same text.
 */
public class SearchListActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

	private static String TAG = "SearchListActivity";
	/**
	 * Lets the anonymous listeners and callbacks refer to the activity, since inside them this
	 * means the listener object.
	 */
	private SearchListActivity self = this;

	/**
	 * Row view holder, stored as the row's tag so that a recycled row reuses its child views
	 * instead of calling findViewById again.
	 */
	static class ListItemView {
		ImageView icon;
		TextView nameText;
		Button buttonDelete;
		Button buttonEdit;
	}

	/**
	 * Both list fields start as the same list. Only the filter reassigns displayList, and always
	 * to a new list built from originalList, so filtering again never loses entries. getItem and
	 * getCount read displayList, which is why a position from the list view or a row button names
	 * an entry in the filtered order.
	 */
	public class SearchListAdapter extends ArrayAdapter<UserSettingsDto> implements Filterable {

		private SearchFilter filter = new SearchFilter();
		private List<UserSettingsDto> originalList = null;
		private List<UserSettingsDto> displayList = null;
		private LayoutInflater inflater;
		private int position = 0;

		public SearchListAdapter(Context context, int textViewResourceId, ArrayList<UserSettingsDto> objects) {
			super(context, textViewResourceId, objects);
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.originalList = objects;
			this.displayList = objects;
		}

		@Override
		public UserSettingsDto getItem(int position) {
			return this.displayList.get(position);
		}

		@Override
		public int getCount() {
			return displayList.size();
		}

		@Override
		public Filter getFilter() {
			return this.filter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ListItemView holder;

			if (convertView == null) {
				view = inflater.inflate(R.layout.list_item_searchlist, parent, false);
				holder = new ListItemView();
				holder.icon = (ImageView)view.findViewById(R.id.icon);
				holder.nameText = (TextView)view.findViewById(R.id.textViewSearchName);
				holder.buttonDelete = (Button)view.findViewById(R.id.buttonDeleteSearch);
				holder.buttonEdit = (Button)view.findViewById(R.id.buttonEdit);

				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ListItemView)view.getTag();
			}

			UserSettingsDto data = displayList.get(position);

			// The buttons carry the display position, which the click handlers turn back into an
			// entry through getItem. Rebinding a recycled row overwrites the tag, so it matches
			// the row now shown.
			holder.buttonDelete.setTag(position);
			holder.buttonEdit.setTag(position);

			holder.nameText.setText(data.getName());
			// Every row gets the same drawable; only the name text varies.
			holder.icon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.search));

			return view;
		}

		private class SearchFilter extends Filter {

			/**
			 * Runs on the Filter's worker thread and only builds a new list, so the rows on screen
			 * stay as they are until publishResults.
			 */
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// Both sides are lower-cased, so the match ignores case: the query "WAT" becomes
				// "wat" and matches the name "Watch" through "watch". An empty query matches every
				// name, because contains("") is true for any string.
				String filterString = constraint.toString().toLowerCase();

				FilterResults results = new FilterResults();

				//もとのリスト項目から絞り込む
				final List<UserSettingsDto> list = originalList;

				int count = list.size();
				final ArrayList<UserSettingsDto> nlist = new ArrayList<UserSettingsDto>(count);

				String filterableString;

				for (int i = 0; i < count; i++) {
					final UserSettingsDto data = list.get(i);
					filterableString = data.getName();
					if (filterableString.toLowerCase().contains(filterString)) {
						nlist.add(data);
					}
				}

				results.values = nlist;
				results.count = nlist.size();

				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {

				// Runs on the UI thread, and notifying after the swap makes the ListView read
				// getCount and getView again. For example, with the names "Red" and "Blue", typing
				// "re" leaves only "Red"; clearing the text filters originalList again and brings
				// both back.
				displayList = (ArrayList<UserSettingsDto>) results.values;
				notifyDataSetChanged();
			}

		}

	}

	/**
	 * An empty or null query is sent as "" rather than null, because performFiltering calls
	 * constraint.toString(). The empty string matches every row, so the full list shows.
	 */
	private void applyFilter(String queryText) {
		if (TextUtils.isEmpty(queryText)) {
			//フィルタ未適用に戻す
			adapter.getFilter().filter("");
		} else {
			adapter.getFilter().filter(queryText);
		}
	}

	//ヘッダーのイベントハンドラ

	public void onClickCreateSearch(View v) {
		// Opens the form without a DTO extra, unlike onClickEdit.
		Intent intent = new Intent(this, SearchFormActivity.class);
		startActivity(intent);
	}

	//リスト項目のイベントハンドラ

	private UserSettingsDto selectedQuery;
	/**
	 * Expects a button whose tag is the Integer display position set in getView. The entry is kept
	 * in selectedQuery so that the dialog's OK listener, which runs later, deletes the entry named
	 * in the message.
	 */
	public void onClickDeleteSearch(View v) {
		Log.d("pos", String.valueOf(v.getTag()));
		int pos = (Integer)v.getTag();
		selectedQuery = adapter.getItem(pos);
		String message = selectedQuery.getName() + "\n↑この検索を削除しますか？";
		// Only the positive button has a listener; the negative button passes null and only closes
		// the dialog.
		new AlertDialog.Builder(this)
	    .setTitle("削除の確認")
	    .setMessage(message)
	    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	      @Override
	      public void onClick(DialogInterface dialog, int which) {
	        Log.d("SearchListActivity", "OK button pressed");
	        deleteSearch(selectedQuery);
	      }
	    })
	    .setNegativeButton("キャンセル", null)
	    .show();
	}

	public void onClickEdit(View v) {
		Log.d("pos", String.valueOf(v.getTag()));
		// Same tag rule as the delete button. The entry goes to SearchFormActivity under
		// "net.lanvevio.fmw.QUERY_DTO", the same key the row tap uses for OrgSearchResultActivity.
		int pos = (Integer)v.getTag();
		UserSettingsDto search = adapter.getItem(pos);

		Intent intent = new Intent(self, SearchFormActivity.class);
		intent.putExtra("net.lanvevio.fmw.QUERY_DTO", search);
		startActivity(intent);
	}

	private ArrayList<UserSettingsDto> searchList;
	private SearchListAdapter adapter;
	private ListView listView;
	private ProgressBar progressBar;
	private SearchView searchView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_list);

		ImageView btnGoBack = (ImageView)findViewById(R.id.imageViewBack);
		btnGoBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView = (ListView)findViewById(R.id.listViewSearchList);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		searchView = (SearchView) findViewById(R.id.searchView1);
		// Keeps the query field expanded instead of collapsed to an icon and adds a submit button.
		// Both text changes and submits reach applyFilter through this listener.
		searchView.setIconifiedByDefault(false);
		searchView.setOnQueryTextListener(this);
		searchView.setSubmitButtonEnabled(true);
		searchView.setQueryHint("検索の検索");
		searchView.setFocusable(false);

		adapter = new SearchListAdapter(this, 0, searchList);
		loadSearchList();

		//リストのクリックイベント
		listView.setOnItemClickListener(
			new AdapterView.OnItemClickListener() {
				// After a load, listView's adapter is the same object as the adapter field, so
				// getItem maps pos to the tapped entry in the filtered order.
				public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
					UserSettingsDto search = adapter.getItem(pos);

					Intent intent = new Intent(self, OrgSearchResultActivity.class);
					intent.putExtra("net.lanvevio.fmw.QUERY_DTO", search);
					startActivity(intent);
				}
		});
	}

	//検索一覧の削除処理
	public void deleteSearch(UserSettingsDto search) {
		// A null entry returns without contacting the server or touching the UI.
		if (search == null) {
			return;
		}

		SearchDeleteTask task = new SearchDeleteTask(new AsyncJsonLoader.Callback() {
			@Override
			public void onStart() {
				progressBar.setVisibility(View.VISIBLE);
				// While the delete is pending, the progress bar shows and the list is not
				// clickable. Both onResult and cancel undo this before anything else.
				listView.setClickable(false);
			}

			@Override
			public void onProgress(int percent) {
			}

			@Override
			public void onResult(JSONObject result) {
				progressBar.setVisibility(View.GONE);
				listView.setClickable(true);
				if (result == null) {
					Log.w(TAG, "result is null");
					Toast.makeText(self, "通信エラーもしくはサーバでエラーが発生しました。", Toast.LENGTH_LONG).show();
					return;
				}
				Log.d("result",result.toString());

				try {
					// A status other than "200" shows the server's errorMessage and stops. A
					// missing "status" or "errorMessage" key throws JSONException, which is only
					// printed, so no toast appears.
					if (!"200".equals(result.getString("status"))) {
						Toast.makeText(self, result.getString("errorMessage"), Toast.LENGTH_LONG).show();
						return;
					}
					if ("200".equals(result.getString("status"))) {
						Toast.makeText(self, "削除しました！", Toast.LENGTH_SHORT).show();

						// After a delete, the whole list is fetched again rather than removing the
						// row locally. The text still in the search box is applied to the new
						// adapter.
						loadSearchList();
					} else {
						Toast.makeText(self, "削除に失敗しました", Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void cancel() {
				progressBar.setVisibility(View.GONE);
				listView.setClickable(true);
			}
		});
		task.start(this, this, search);
	}

	public void loadSearchList() {
		SearchListTask task = new SearchListTask(new AsyncJsonLoader.Callback() {
			@Override
			public void onStart() {
				// Unlike deleteSearch, a load leaves the list clickable while it runs.
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onProgress(int percent) {
			}

			@Override
			public void onResult(JSONObject result) {
				progressBar.setVisibility(View.GONE);
				if (result == null) {
					Log.w(TAG, "result is null");
					Toast.makeText(self, "通信エラーもしくはサーバでエラーが発生しました。", Toast.LENGTH_LONG).show();
					return;
				}
				Log.d("result",result.toString());

				try {
					if (!"200".equals(result.getString("status"))) {
						Toast.makeText(self, result.getString("errorMessage"), Toast.LENGTH_LONG).show();
						return;
					}

					// Every successful load builds a fresh list and a fresh adapter, replacing the
					// previous ones, filtered by the text in the search box.
					searchList = new ArrayList<UserSettingsDto>();
					// The response must hold a "searchList" array. If it is missing, or reading an
					// entry throws JSONException, the adapter swap below is skipped and the old
					// rows stay on screen, even though the searchList field has already been
					// replaced.
					JSONArray searchListArr = result.getJSONArray("searchList");
					for (int i=0; i<searchListArr.length(); i++) {
						JSONObject search = searchListArr.getJSONObject(i);
						Log.d("name", search.getString("name"));
						// The array order becomes the row order.
						UserSettingsDto userSettings = WatchParser.parseWatch(search);
						Log.d("seq", userSettings.getSeq().toString());
						searchList.add(userSettings);
					}
					adapter = new SearchListAdapter(self, 0, searchList);
					listView.setAdapter(adapter);
					// The new adapter starts unfiltered, so the current query text is applied
					// again; empty text means all rows.
					applyFilter(searchView.getQuery().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void cancel() {
				progressBar.setVisibility(View.GONE);
			}
		});
		task.start(this, this);
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		Log.d(TAG, "onQueryTextChange " + newText);

		applyFilter(newText);

		// Returning false leaves SearchView's own handling of the event in place; the filtering is
		// done here either way.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		Log.d(TAG, "onQueryTextSubmit " + query);

		applyFilter(query);

		// Submitting filters the same way as typing, so it applies again the text that
		// onQueryTextChange already applied.
		return false;
	}

}
