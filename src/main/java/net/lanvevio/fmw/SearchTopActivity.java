/*
 * Entry screen for searching. The keyboard's search action starts SearchResultActivity with an
 * OfficialSearchDto that holds only the typed keyword, and a button opens DetailSearchActivity
 * with no query. Two SearchHistoryFragment pages share a tab strip: one is made with
 * newInstance(true) and kept in savedFragment, the other with false. refreshSavedSearches reloads
 * the first page and works only after onCreate has set that field.
 */
package net.lanvevio.fmw;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import net.lanvevio.fmw.dto.OfficialSearchDto;
import net.lanvevio.fmw.fragment.SearchHistoryFragment;

public class SearchTopActivity extends AppCompatActivity {

	private SearchHistoryFragment historyFragment;
	private SearchHistoryFragment savedFragment;

	public void refreshSavedSearches() {
		savedFragment.loadOfficialSearches();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_top);

		EditText editTextKeyword = (EditText)findViewById(R.id.editTextKeyword);
		editTextKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					OfficialSearchDto keywordQuery = new OfficialSearchDto();
					keywordQuery.setKws(v.getText().toString());

					Intent nextActivity = new Intent(SearchTopActivity.this, SearchResultActivity.class);
					// Uses the extra key SearchResultActivity reads. This screen does not finish,
					// so it stays beneath the results.
					nextActivity.putExtra("DetailSearchActivity$PreQuery", keywordQuery);
					startActivity(nextActivity);
					return true;
				} else {
					return false;
				}
			}

		});

		findViewById(R.id.btnDetailSearch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//詳細検索
				Intent nextActivity = new Intent(SearchTopActivity.this, DetailSearchActivity.class);
				startActivity(nextActivity);
			}
		});

		ImageView btnGoBack = (ImageView)findViewById(R.id.imageViewBack);
		btnGoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPagerSearchTop);
		SearchPagerAdapter adapter = new SearchPagerAdapter(getSupportFragmentManager());
		// The page built with true is the one refreshSavedSearches reloads; the pages appear in
		// the order they are added.
		savedFragment = SearchHistoryFragment.newInstance(true);
		historyFragment = SearchHistoryFragment.newInstance(false);
		adapter.addFragment(savedFragment, "保存した検索履歴");
		adapter.addFragment(historyFragment, "検索履歴");
		viewPager.setAdapter(adapter);

		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayoutSearchTop);
		tabLayout.setupWithViewPager(viewPager);

		// The empty handler makes the blocker consume taps so they do not pass to the views
		// beneath it.
		findViewById(R.id.layoutClickBlocker).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//イベントブロッカー
			}
		});
	}

	/**
	 * Fragments and titles live in two parallel lists. addFragment is the only writer and appends
	 * to both, so they stay the same length and one page position indexes both. getItem returns
	 * the stored instance rather than creating a new one.
	 */
	static class SearchPagerAdapter extends FragmentPagerAdapter {
		private final List<Fragment> fragments = new ArrayList<Fragment>();
	    private final List<String> titles = new ArrayList<String>();

	    public SearchPagerAdapter(FragmentManager fm) {
	        super(fm);
	    }

	    @Override
	    public int getCount() {
	        return fragments.size();
	    }

	    @Override
	    public CharSequence getPageTitle(int position) {
	        return titles.get(position);
	    }

	    @Override
	    public Fragment getItem(int position) {
	        return fragments.get(position);
	    }

	    public void addFragment(Fragment fragment, String title) {
	        fragments.add(fragment);
	        titles.add(title);
	    }
	}
}
