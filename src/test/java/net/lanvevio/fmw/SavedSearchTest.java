package net.lanvevio.fmw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import net.lanvevio.fmw.dto.ItemDetailDto;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SavedSearchTest extends AlertSteps {
    /** The my-page link to the saved searches, once they have loaded. */
    private static SearchListActivity searches(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_mypage);
        main.findViewById(R.id.layoutOldSearch).performClick();
        SearchListActivity list = follow(main, SearchListActivity.class);
        waitUntil(() -> ((ListView) list.findViewById(R.id.listViewSearchList)).getAdapter() != null);
        return list;
    }

    /** Saves the form and goes back home through the completion screen, checking its message. */
    private static MainActivity save(SearchFormActivity form, String message) {
        tap(form, "この検索を保存");
        waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
        CompleteActivity complete = follow(form, CompleteActivity.class);
        assertEquals(message, ((TextView) complete.findViewById(R.id.textViewCompMsg)).getText().toString());
        tap(complete, "ホームに戻る");
        return follow(complete, MainActivity.class);
    }

    private static String onlyName(SearchListActivity list) {
        ListView rows = list.findViewById(R.id.listViewSearchList);
        assertEquals(1, rows.getAdapter().getCount());
        return ((TextView) rows(rows).get(0).findViewById(R.id.textViewSearchName)).getText().toString();
    }

    @Test
    public void savedSearchesAreCreatedEditedFilteredOpenedAndDeleted() {
        SearchListActivity list = searches(home());
        assertEquals(0, ((ListView) list.findViewById(R.id.listViewSearchList)).getAdapter().getCount());
        tap(list, "新規作成");
        SearchFormActivity form = follow(list, SearchFormActivity.class);
        type(form, R.id.editTextKws, "iphone");
        ((CheckBox) form.findViewById(R.id.checkboxExcServiceYauc)).setChecked(false);
        ((CheckBox) form.findViewById(R.id.checkboxItemStatuses6)).setChecked(false);
        list = searches(save(form, "検索の登録が完了しました！"));
        assertEquals("iphone 1,2,3,4,5 -yauc", onlyName(list));

        ListView rows = list.findViewById(R.id.listViewSearchList);
        rows(rows).get(0).findViewById(R.id.buttonEdit).performClick();
        form = follow(list, SearchFormActivity.class);
        assertEquals("iphone", ((TextView) form.findViewById(R.id.editTextKws)).getText().toString());
        assertFalse(((CheckBox) form.findViewById(R.id.checkboxExcServiceYauc)).isChecked());
        assertTrue(((CheckBox) form.findViewById(R.id.checkboxExcServiceFril)).isChecked());
        assertFalse(((CheckBox) form.findViewById(R.id.checkboxItemStatuses6)).isChecked());
        assertTrue(((CheckBox) form.findViewById(R.id.checkboxItemStatuses5)).isChecked());
        type(form, R.id.editTextKws, "iphone pro");
        list = searches(save(form, "検索の更新が完了しました！"));
        assertEquals("iphone pro 1,2,3,4,5 -yauc", onlyName(list));

        ListView found = list.findViewById(R.id.listViewSearchList);
        SearchView filter = list.findViewById(R.id.searchView1);
        filter.setQuery("android", false);
        waitUntil(() -> found.getAdapter().getCount() == 0);
        filter.setQuery("PRO", false);
        waitUntil(() -> found.getAdapter().getCount() == 1);

        shadowOf(found).performItemClick(0);
        OrgSearchResultActivity results = follow(list, OrgSearchResultActivity.class);
        ListView items = results.findViewById(R.id.listViewSearch);
        waitUntil(() -> items.getAdapter() != null);
        assertEquals(1, items.getAdapter().getCount());
        assertEquals("iPhone 12 Pro 128GB グラファイト", ((ItemDetailDto) items.getAdapter().getItem(0)).getItemId());
        shadowOf(items).performItemClick(0);
        ItemActivity item = follow(results, ItemActivity.class);
        assertEquals("iPhone 12 Pro 128GB グラファイト", ((TextView) item.findViewById(R.id.textViewName)).getText().toString());

        rows(found).get(0).findViewById(R.id.buttonDeleteSearch).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SearchListActivity last = list;
        waitUntil(() -> ((ListView) last.findViewById(R.id.listViewSearchList)).getAdapter().getCount() == 0);
    }
}
