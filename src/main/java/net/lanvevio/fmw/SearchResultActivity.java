/*
 * Shows results for one OfficialSearchDto, read from the intent extra
 * "DetailSearchActivity$PreQuery", in four tabs with one SearchResultFragment per service. Each
 * tab gets its own copy of the query's filter fields. Creating the screen also saves the query
 * through SearchHistoryDbHelper. A sort panel, a keyword box and a detail-search button each lead
 * to a new search. Sorting finishes this screen and starts another with the sort key changed, the
 * keyword box starts another with only the keyword, and detail search hands the current query to
 * DetailSearchActivity. One more button opens QueryFormActivity prefilled from the query.
 */
package net.lanvevio.fmw;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import net.lanvevio.fmw.db.SearchHistoryDbHelper;
import net.lanvevio.fmw.dto.OfficialSearchDto;
import net.lanvevio.fmw.dto.UserSettingsDto;
import net.lanvevio.fmw.fragment.SearchResultFragment;

public class SearchResultActivity extends AppCompatActivity {

	/**
	 * The query this screen shows, read once in onCreate; the sort handlers change its sort key
	 * just before relaunching.
	 */
	private OfficialSearchDto currentQuery;
	private SearchHistoryDbHelper historyStore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);

		findViewById(R.id.btnDetailSearch).setOnClickListener(new View.OnClickListener() {
			//詳細検索
			@Override
			public void onClick(View v) {
				// Passes currentQuery on under the same extra key that onCreate reads.
				Intent nextActivity = new Intent(SearchResultActivity.this, DetailSearchActivity.class);
				nextActivity.putExtra("DetailSearchActivity$PreQuery", currentQuery);
				startActivity(nextActivity);
			}
		});

		// The extra is required, because everything below reads currentQuery without a null check.
		// The listener above reads the field only when clicked, so assigning it after the listener
		// is set is enough.
		currentQuery = (OfficialSearchDto)getIntent().getSerializableExtra("DetailSearchActivity$PreQuery");

		//Tabの列挙

		OfficialSearchDto mercari = new OfficialSearchDto();
		// Each tab gets a separate DTO copying the query's filter fields. Setting service,
		// page and start on it therefore leaves currentQuery and the other tabs untouched.
		// All four use page 1 and start 0.
		mercari.setKws(currentQuery.getKws());
		mercari.setPmin(currentQuery.getPmin());
		mercari.setPmax(currentQuery.getPmax());
		mercari.setItemStatuses(currentQuery.getItemStatuses());
		mercari.setFreeShipping(currentQuery.getFreeShipping());
		mercari.setSalesStatus(currentQuery.getSalesStatus());
		mercari.setSortKey(currentQuery.getSortKey());
		mercari.setService("mercari");
		mercari.setPage(1);
		mercari.setStart(0);

		OfficialSearchDto rakuma = new OfficialSearchDto();
		rakuma.setKws(currentQuery.getKws());
		rakuma.setPmin(currentQuery.getPmin());
		rakuma.setPmax(currentQuery.getPmax());
		rakuma.setItemStatuses(currentQuery.getItemStatuses());
		rakuma.setFreeShipping(currentQuery.getFreeShipping());
		rakuma.setSalesStatus(currentQuery.getSalesStatus());
		rakuma.setSortKey(currentQuery.getSortKey());
		rakuma.setService("fril");
		rakuma.setPage(1);
		rakuma.setStart(0);

		OfficialSearchDto otamart = new OfficialSearchDto();
		otamart.setKws(currentQuery.getKws());
		otamart.setPmin(currentQuery.getPmin());
		otamart.setPmax(currentQuery.getPmax());
		otamart.setItemStatuses(currentQuery.getItemStatuses());
		otamart.setFreeShipping(currentQuery.getFreeShipping());
		otamart.setSalesStatus(currentQuery.getSalesStatus());
		otamart.setSortKey(currentQuery.getSortKey());
		otamart.setService("otamart");
		otamart.setPage(1);
		otamart.setStart(0);

		OfficialSearchDto yauc = new OfficialSearchDto();
		yauc.setKws(currentQuery.getKws());
		yauc.setPmin(currentQuery.getPmin());
		yauc.setPmax(currentQuery.getPmax());
		yauc.setItemStatuses(currentQuery.getItemStatuses());
		yauc.setFreeShipping(currentQuery.getFreeShipping());
		yauc.setSalesStatus(currentQuery.getSalesStatus());
		yauc.setSortKey(currentQuery.getSortKey());
		yauc.setService("yauc");
		yauc.setPage(1);
		yauc.setStart(0);

		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		// getTabAt(0) to getTabAt(3) below rely on this addFragment order: mercari, rakuma,
		// otamart, then yauc, matching the icon set on each tab.
		MainActivity.SearchPagerAdapter adapter = new MainActivity.SearchPagerAdapter(getSupportFragmentManager());
		adapter.addFragment(SearchResultFragment.newInstance(mercari), "メルカリ");
		adapter.addFragment(SearchResultFragment.newInstance(rakuma), "ラクマ");
		adapter.addFragment(SearchResultFragment.newInstance(otamart), "オタマート");
		adapter.addFragment(SearchResultFragment.newInstance(yauc), "ヤフオク");
		viewPager.setAdapter(adapter);

		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		// setupWithViewPager builds one tab per adapter page, so the four getTabAt calls below
		// need all four pages added first.
		tabLayout.setupWithViewPager(viewPager);

		// Each tab needs its own inflated view, because one view can have only one parent. With a
		// null root, the view is not attached anywhere until setCustomView.
		View tabItem0 = getLayoutInflater().inflate(R.layout.customtab_search_tab, null);
		tabItem0.findViewById(R.id.icon).setBackgroundResource(R.drawable.mercari);
		View tabItem1 = getLayoutInflater().inflate(R.layout.customtab_search_tab, null);
		tabItem1.findViewById(R.id.icon).setBackgroundResource(R.drawable.rakuma);
		View tabItem2 = getLayoutInflater().inflate(R.layout.customtab_search_tab, null);
		tabItem2.findViewById(R.id.icon).setBackgroundResource(R.drawable.otamart);
		View tabItem3 = getLayoutInflater().inflate(R.layout.customtab_search_tab, null);
		tabItem3.findViewById(R.id.icon).setBackgroundResource(R.drawable.yahoo_auction_logo_300x300);

		tabLayout.getTabAt(0).setCustomView(tabItem0);
		tabLayout.getTabAt(1).setCustomView(tabItem1);
		tabLayout.getTabAt(2).setCustomView(tabItem2);
		tabLayout.getTabAt(3).setCustomView(tabItem3);

		//「戻る」を押したときの処理
		ImageView btnGoBack = (ImageView)findViewById(R.id.imageViewBack);
		btnGoBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// This button only reveals the sort panel; one of the option rows below makes the choice.
		findViewById(R.id.btnSort).setOnClickListener(new View.OnClickListener() {
			//ソートボタンを押した際のアクション
			@Override
			public void onClick(View v) {
				findViewById(R.id.layoutSort).setVisibility(View.VISIBLE);
			}
		});

		((LinearLayout)findViewById(R.id.layoutSortScore)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each sort option hides the panel, finishes this screen and starts a fresh one
				// with the changed query. The new key reaches the results only through that
				// relaunch, because the four tab DTOs copied getSortKey when this instance was
				// created. The six options (score, new, old, cheap, expensive, like) differ only
				// in the key string.
				findViewById(R.id.layoutSort).setVisibility(View.GONE);
				finish();

				currentQuery.setSortKey("score");
				Intent nextActivity = new Intent(SearchResultActivity.this, SearchResultActivity.class);
				nextActivity.putExtra("DetailSearchActivity$PreQuery", currentQuery);
				startActivity(nextActivity);
			}
		});

		((LinearLayout)findViewById(R.id.layoutSortNew)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.layoutSort).setVisibility(View.GONE);
				finish();

				currentQuery.setSortKey("new");
				Intent nextActivity = new Intent(SearchResultActivity.this, SearchResultActivity.class);
				nextActivity.putExtra("DetailSearchActivity$PreQuery", currentQuery);
				startActivity(nextActivity);
			}
		});

		((LinearLayout)findViewById(R.id.layoutSortOld)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.layoutSort).setVisibility(View.GONE);
				finish();

				currentQuery.setSortKey("old");
				Intent nextActivity = new Intent(SearchResultActivity.this, SearchResultActivity.class);
				nextActivity.putExtra("DetailSearchActivity$PreQuery", currentQuery);
				startActivity(nextActivity);
			}
		});

		((LinearLayout)findViewById(R.id.layoutSortCheap)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.layoutSort).setVisibility(View.GONE);
				finish();

				currentQuery.setSortKey("cheap");
				Intent nextActivity = new Intent(SearchResultActivity.this, SearchResultActivity.class);
				nextActivity.putExtra("DetailSearchActivity$PreQuery", currentQuery);
				startActivity(nextActivity);
			}
		});

		((LinearLayout)findViewById(R.id.layoutSortExpensive)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.layoutSort).setVisibility(View.GONE);
				finish();

				currentQuery.setSortKey("expensive");
				Intent nextActivity = new Intent(SearchResultActivity.this, SearchResultActivity.class);
				nextActivity.putExtra("DetailSearchActivity$PreQuery", currentQuery);
				startActivity(nextActivity);
			}
		});

		((LinearLayout)findViewById(R.id.layoutSortLike)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.layoutSort).setVisibility(View.GONE);
				finish();

				currentQuery.setSortKey("like");
				Intent nextActivity = new Intent(SearchResultActivity.this, SearchResultActivity.class);
				nextActivity.putExtra("DetailSearchActivity$PreQuery", currentQuery);
				startActivity(nextActivity);
			}
		});

		((LinearLayout)findViewById(R.id.layoutSortCancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel hides the panel without changing the query or relaunching.
				findViewById(R.id.layoutSort).setVisibility(View.GONE);
			}
		});

		((LinearLayout)findViewById(R.id.layoutClickBlockerForSort)).setOnClickListener(new View.OnClickListener() {
			// The empty handler still makes the view clickable, so it consumes taps instead of
			// passing them to the views beneath it.
			@Override
			public void onClick(View v) {
				//何もしない
			}
		});

		final EditText editTextKeyword = (EditText)findViewById(R.id.editTextKeyword);

		// An empty or null keyword leaves the box as the layout sets it.
		if (!TextUtils.isEmpty(currentQuery.getKws())) {
			//現在の検索キーワードを表示する
			editTextKeyword.setText(currentQuery.getKws());
		}

		editTextKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action starts a search; other actions return false so
				// the box handles them normally. The new query carries just the typed keyword, so
				// prices, statuses, sort key and the other filters of currentQuery are dropped.
				// Unlike the sort relaunch, this screen is not finished and stays on the back
				// stack.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					OfficialSearchDto keywordQuery = new OfficialSearchDto();
					keywordQuery.setKws(v.getText().toString());

					Intent nextActivity = new Intent(SearchResultActivity.this, SearchResultActivity.class);
					nextActivity.putExtra("DetailSearchActivity$PreQuery", keywordQuery);
					startActivity(nextActivity);
					return true;
				} else {
					return false;
				}
			}
		});

		// Runs on each creation, including each relaunch from a sort option or a keyword search.
		// Every screen opened therefore calls saveHistory with the query it received.
		historyStore = new SearchHistoryDbHelper(getApplicationContext());
		//検索履歴に保存
		historyStore.saveHistory(currentQuery);

		((LinearLayout)findViewById(R.id.layoutGotoAlert)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//このアラート新規登録画面に飛ぶ

				UserSettingsDto userSettings = new UserSettingsDto();
				// This pairing is what the form receives: keyword into setKws, free shipping
				// into setFreeShipping, item statuses into setItemStatuses, max and min price into
				// setPmax and setPmin. Sort key, sales status and service are not
				// carried over.
				userSettings.setKws(currentQuery.getKws());
				userSettings.setFreeShipping(currentQuery.getFreeShipping());
				userSettings.setItemStatuses(currentQuery.getItemStatuses());
				userSettings.setPmax(currentQuery.getPmax());
				userSettings.setPmin(currentQuery.getPmin());

				// The form receives the UserSettingsDto under "net.lanvevio.fmw.QUERY_DTO", the
				// key SearchListActivity also uses for its form and result screens.
				Intent intent = new Intent(SearchResultActivity.this, QueryFormActivity.class);
				intent.putExtra("net.lanvevio.fmw.QUERY_DTO", userSettings);
				startActivity(intent);
			}
		});

	}

}
