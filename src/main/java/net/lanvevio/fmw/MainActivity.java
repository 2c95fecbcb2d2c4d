/*
 * Runs the home screen as three bottom-navigation sections (a search pager, an alert list and a
 * menu page) that share one layout and are switched by showing and hiding views. onCreate fills a
 * ViewPager with four SearchResultFragment pages that share a keyword and differ in service code.
 * It also wires menu rows to other activities, attaches an AlertListFragment with a keyword
 * filter, and sends any stored device token to the server. onAttachedToWindow starts a two-step
 * showcase tutorial over views from that layout, and onStart reads and overwrites a launch extra
 * before passing control to the rate dialog.
 */
package net.lanvevio.fmw;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import net.lanvevio.fmw.api.AsyncJsonLoader;
import net.lanvevio.fmw.api.DeviceTokenRegistLoader;
import net.lanvevio.fmw.dto.OfficialSearchDto;
import net.lanvevio.fmw.fragment.AlertListFragment;
import net.lanvevio.fmw.fragment.SearchResultFragment;
import net.lanvevio.fmw.storage.UserPrefs;

import ratedialog.RateDialog;
import ui.showcase.material.view.ShowcaseConfig;
import ui.showcase.material.view.ShowcaseSequence;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private static String TAG = "MainActivity";

    private Button detailSearchButton;
    /**
     * Set in onCreate; the navigation listener and the alert keyword watcher both call into it, so
     * neither may reach it before onCreate assigns it.
     */
    private AlertListFragment alertListFragment;

    /**
     * Each case sets the visibility of the same five panels so that only one section's app bar and
     * content show; the search and mypage cases also hide layoutProgress, while the alert case
     * leaves it as it is.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_search:
                    findViewById(R.id.mypageView).setVisibility(View.GONE);
                    findViewById(R.id.appbar).setVisibility(View.VISIBLE);
                    findViewById(R.id.appbar2).setVisibility(View.GONE);
                    findViewById(R.id.viewPager).setVisibility(View.VISIBLE);
                    findViewById(R.id.containerAlertList).setVisibility(View.GONE);
                    findViewById(R.id.layoutProgress).setVisibility(View.GONE);
                    return true;
                case R.id.navigation_alert:
                    findViewById(R.id.mypageView).setVisibility(View.GONE);
                    findViewById(R.id.appbar).setVisibility(View.GONE);
                    findViewById(R.id.appbar2).setVisibility(View.VISIBLE);
                    findViewById(R.id.viewPager).setVisibility(View.GONE);
                    findViewById(R.id.containerAlertList).setVisibility(View.VISIBLE);
                    // Reloads the list every time the alert item is selected, not only the first
                    // time.
                    alertListFragment.loadAlerts();
                    return true;
                case R.id.navigation_mypage:
                    findViewById(R.id.mypageView).setVisibility(View.VISIBLE);
                    findViewById(R.id.appbar).setVisibility(View.GONE);
                    findViewById(R.id.appbar2).setVisibility(View.GONE);
                    findViewById(R.id.viewPager).setVisibility(View.GONE);
                    findViewById(R.id.containerAlertList).setVisibility(View.GONE);
                    findViewById(R.id.layoutProgress).setVisibility(View.GONE);
                    // Returning true lets BottomNavigationView mark the item as selected; the
                    // false below, for any other id, leaves the selection unchanged.
                    return true;
            }
            return false;
        }
    };

    /**
     * Returns true only when Play services report SUCCESS; otherwise it shows the library's
     * resolution dialog if the user can fix the problem, or just logs, and returns false in both
     * cases.
     */
    private boolean checkPlayServices() {
        final GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        final int result = googleAPI.isGooglePlayServicesAvailable(MainActivity.this);
        // 0 means the services are available
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                // 9000 is passed as the request code for the dialog.
                googleAPI.getErrorDialog(MainActivity.this, result, 9000).show();
            } else {
                Log.i(TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * Sends the token through DeviceTokenRegistLoader and reacts only in onResult; the start,
     * progress and cancel callbacks do nothing.
     */
    private void sendRegistrationToServer(String token) {
        Log.i(TAG, "start sendRegistrationToServer");
        DeviceTokenRegistLoader loader = new DeviceTokenRegistLoader(new AsyncJsonLoader.Callback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int percentage) {

            }

            @Override
            public void onResult(JSONObject result) {
                // On a null result a fixed message is toasted and no JSON is read.
                if (result == null) {
                    Log.w(TAG, "result is null");
                    Toast.makeText(MainActivity.this, "\u901a\u4fe1\u30a8\u30e9\u30fc\u3082\u3057\u304f\u306f\u30b5\u30fc\u30d0\u3067\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002", Toast.LENGTH_LONG).show();
                    return;
                }
                Log.d("result", result.toString());
                try {
                    // Status is compared as the string "200"; any other value, e.g. "500", toasts
                    // the server's errorMessage, and a missing status or errorMessage key throws
                    // the JSONException caught below, which is only printed.
                    if (! "200".equals(result.getString("status"))) {
                        Toast.makeText(MainActivity.this, result.getString("errorMessage"), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if ("200".equals(result.getString("status"))) {
                        Log.i(TAG, "success to register token.");
                        return;
                    }
                    String message = result.getString("errorMessage");
                    Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void cancel() {

            }
        });
        loader.load(this, this, token);
    }

    /**
     * Runs once the window exists, after onCreate has set the layout, so both findViewById targets
     * resolve; the sequence pairs each target view with a message and a dismiss label and is keyed
     * by the string id given to ShowcaseSequence.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(500);
        ShowcaseSequence sequence = new ShowcaseSequence(this, "tutorial_home_002");
        sequence.setConfig(config);
        sequence.addSequenceItem(findViewById(R.id.layout_search_top), "\u3042\u306a\u305f\u304c\u6b32\u3057\u3044\u5546\u54c1\u304c\u7c21\u5358\u306b\u898b\u3064\u304b\u308b\uff01", "X \u9589\u3058\u308b");
        sequence.addSequenceItem(findViewById(R.id.dummyObjForAlertTutorial), "\u65b0\u3057\u3044\u5546\u54c1\u306e\u51fa\u54c1\u306e\u901f\u5831\u304c\u53d7\u3051\u53d6\u308c\u308b\u3088\uff01", "X \u9589\u3058\u308b");
        sequence.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(navigationListener);

        // Selecting search here fires the listener at once, before alertListFragment is assigned
        // further down; that works because the search case never touches the fragment.
        navigation.setSelectedItemId(R.id.navigation_search);

        // All four DTOs ask for page 1 from offset 0 for the same keyword and differ only in
        // service code; their order here fixes the page and tab order below.
        OfficialSearchDto dto1 = new OfficialSearchDto();
        dto1.setKws("iphone");
        dto1.setService("mercari");
        dto1.setPage(1);
        dto1.setStart(0);

        OfficialSearchDto dto2 = new OfficialSearchDto();
        dto2.setKws("iphone");
        dto2.setService("fril");
        dto2.setPage(1);
        dto2.setStart(0);

        OfficialSearchDto dto3 = new OfficialSearchDto();
        dto3.setKws("iphone");
        dto3.setService("otamart");
        dto3.setPage(1);
        dto3.setStart(0);

        OfficialSearchDto dto4 = new OfficialSearchDto();
        dto4.setKws("iphone");
        dto4.setService("yauc");
        dto4.setPage(1);
        dto4.setStart(0);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        // addFragment order decides the page index, so the first DTO's fragment becomes page 0.
        SearchPagerAdapter adapter = new SearchPagerAdapter(getSupportFragmentManager());

        adapter.addFragment(SearchResultFragment.newInstance(dto1), "\u30e1\u30eb\u30ab\u30ea");
        adapter.addFragment(SearchResultFragment.newInstance(dto2), "\u30e9\u30af\u30de");
        adapter.addFragment(SearchResultFragment.newInstance(dto3), "\u30aa\u30bf\u30de\u30fc\u30c8");
        adapter.addFragment(SearchResultFragment.newInstance(dto4), "\u30e4\u30d5\u30aa\u30af");

        viewPager.setAdapter(adapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // setupWithViewPager creates one tab per adapter page, so getTabAt(0) to getTabAt(3) below
        // return tabs only because exactly four fragments were added.
        tabLayout.setupWithViewPager(viewPager);

        // Each tab gets its own inflation of customtab_search_tab, with the service icon as the
        // background of its icon view, since one view cannot have two parents.
        View mercari = getLayoutInflater().inflate(R.layout.customtab_search_tab, null);
        mercari.findViewById(R.id.icon).setBackgroundResource(R.drawable.mercari);
        View fril = getLayoutInflater().inflate(R.layout.customtab_search_tab, null);
        fril.findViewById(R.id.icon).setBackgroundResource(R.drawable.rakuma);
        View otamart = getLayoutInflater().inflate(R.layout.customtab_search_tab, null);
        otamart.findViewById(R.id.icon).setBackgroundResource(R.drawable.otamart);
        View yauc = getLayoutInflater().inflate(R.layout.customtab_search_tab, null);
        yauc.findViewById(R.id.icon).setBackgroundResource(R.drawable.yahoo_auction_logo_300x300);

        // Tab indexes must match the addFragment order above: index 2, for example, must get the
        // icon for the third DTO's service.
        tabLayout.getTabAt(0).setCustomView(mercari);
        tabLayout.getTabAt(1).setCustomView(fril);
        tabLayout.getTabAt(2).setCustomView(otamart);
        tabLayout.getTabAt(3).setCustomView(yauc);

        // Tapping the search bar layout or the keyword field inside it opens SearchTopActivity; no
        // search is run from this screen's field itself.
        LinearLayout layoutSearchTop = (LinearLayout) findViewById(R.id.layout_search_top);
        layoutSearchTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("MainActivity", "layoutSearchTop clicked");
                Intent intent = new Intent(MainActivity.this, SearchTopActivity.class);
                startActivity(intent);
            }
        });

        EditText editTextKeyword = (EditText) findViewById(R.id.editTextKeyword);
        editTextKeyword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("MainActivity", "editTextKeyword clicked");
                Intent intent = new Intent(MainActivity.this, SearchTopActivity.class);
                startActivity(intent);
            }
        });

        detailSearchButton = (Button) findViewById(R.id.btnDetailSearch);
        detailSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, DetailSearchActivity.class);
                startActivity(intent);
            }
        });

        // Each of these menu rows starts one fixed activity with no extras, except layoutInfo,
        // which opens a web address; the row with id layoutGotoLogin opens SettingActivity.
        LinearLayout oldSearchLayout = (LinearLayout) findViewById(R.id.layoutOldSearch);
        oldSearchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, SearchListActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout gotoHelpLayout = (LinearLayout) findViewById(R.id.layoutGotoHelp);
        gotoHelpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, HelpActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout gotoTimelineLayout = (LinearLayout) findViewById(R.id.layoutGotoTimeline);
        gotoTimelineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, TimelineActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout gotoReportLayout = (LinearLayout) findViewById(R.id.layoutGotoReport);
        gotoReportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, ReportActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout gotoLoginLayout = (LinearLayout) findViewById(R.id.layoutGotoLogin);
        gotoLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout gotoLikeLayout = (LinearLayout) findViewById(R.id.layoutGotoLikeList);
        gotoLikeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, LikeListActivity.class);
                startActivity(intent);
            }
        });

        // startActivity with ACTION_VIEW throws ActivityNotFoundException if no installed app can
        // open the URI, and nothing here catches it.
        LinearLayout infoLayout = (LinearLayout) findViewById(R.id.layoutInfo);
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("https://twitter.com/example_app");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
            }
        });

        LinearLayout gotoCheckLayout = (LinearLayout) findViewById(R.id.layoutCheckNotification);
        gotoCheckLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, NotificationCheckActivity.class);
                startActivity(intent);
            }
        });

        // The fragment is created once per onCreate and placed with replace, which removes any
        // fragment already in containerAlertList; commit only schedules the transaction, so the
        // fragment is not yet attached when this returns.
        alertListFragment = AlertListFragment.newInstance(3);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.containerAlertList, alertListFragment);
        transaction.commit();

        LinearLayout gotoQueryFormLayout = (LinearLayout) findViewById(R.id.layoutCreateNewAlert);
        gotoQueryFormLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, QueryFormActivity.class);
                startActivity(intent);
            }
        });

        EditText editTextKeywordAlert = (EditText) findViewById(R.id.editTextKeywordAlert);
        // The list is refiltered from both onTextChanged and afterTextChanged, each time with the
        // full current text of the field.
        editTextKeywordAlert.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                alertListFragment.filterAlerts(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                alertListFragment.filterAlerts(editable);
            }
        });

        LinearLayout clickBlockerLayout = (LinearLayout) findViewById(R.id.layoutClickBlocker);
        // Setting a listener also makes the layout clickable, so taps land on it and never reach
        // the views it covers.
        clickBlockerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Intentionally empty: swallows click events.
            }
        });

        // Token registration below runs whatever the availability check returns; the check's
        // visible effect is its dialog or log line.
        checkPlayServices();
        String deviceToken = UserPrefs.getDeviceToken(getApplicationContext());
        // A null or empty stored token skips registration entirely.
        if (!TextUtils.isEmpty(deviceToken)) {
            sendRegistrationToServer(deviceToken);
        }

        // Initialize App rate dialog parameters
        RateDialog.Config appRate = new RateDialog.Config(30, 50);
        // The rate dialog's texts come from string resources, and init receives the finished
        // config once per onCreate.
        appRate.setTitle(R.string.rate_this_app_title);
        appRate.setMessage(R.string.rate_this_app_msg);
        appRate.setCancelButton(R.string.rate_this_app_later);
        appRate.setNoButton(R.string.rate_this_app_no);
        appRate.setYesButton(R.string.rate_this_app_yes);
        RateDialog.init(appRate);
    }

    /**
     * Reads the EXTRA_FROM value, then overwrites it in this activity's intent with "dummy", so
     * later onStart calls on the same intent, such as when returning from another screen, no
     * longer see the original sender.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
        Intent currentIntent = getIntent();
        String fromActivityClassName = (String) currentIntent.getSerializableExtra("net.lanvevio.fmw.EXTRA_FROM");
        currentIntent.putExtra("net.lanvevio.fmw.EXTRA_FROM", "dummy");
        Log.d("MainActivity", "fromActivityClassName:" + fromActivityClassName);
        if (fromActivityClassName != null ) {
            fromActivityClassName.equals(CompleteActivity.class.getName());
        }
        // The rate dialog library is told about each start and then decides on its own whether to
        // show the dialog.
        RateDialog.onStart(this);
        RateDialog.showRateDialogIfNeeded(this);
    }

    /**
     * Keeps pages and titles in two parallel lists that addFragment appends to together, so index
     * i of each refers to the same page; all pages must be added before setAdapter, since nothing
     * here notifies the ViewPager of changes.
     */
    static class SearchPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList();
        private final List<String> titles = new ArrayList();

        public SearchPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance for the position; FragmentPagerAdapter calls getItem
            // only when its FragmentManager holds no fragment for that position yet.
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }
}
