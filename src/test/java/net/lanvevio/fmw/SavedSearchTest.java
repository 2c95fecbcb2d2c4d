/*
 * Takes a saved search through its lifecycle from my-page: create it, have a price past the int
 * range refused, edit it, filter the list, open its results and an item, and delete it. searches
 * reopens the list from the home screen and waits for its adapter. save taps save, follows the
 * completion screen and returns home, so each round trip starts from a new MainActivity. home,
 * follow, tap, type, text, names and rows come from AlertSteps.
 */
package net.lanvevio.fmw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SearchView;

import java.util.List;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import net.lanvevio.fmw.dto.ItemDetailDto;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SavedSearchTest extends AlertSteps {
    /** The my-page link to the saved searches, once they have loaded. */
    private static SearchListActivity searches(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_mypage);
        main.findViewById(R.id.layoutOldSearch).performClick();
        SearchListActivity list = follow(main, SearchListActivity.class);
        // The list loads asynchronously, so rows are read only after the adapter is set.
        waitUntil(() -> ((ListView) list.findViewById(R.id.listViewSearchList)).getAdapter() != null);
        return list;
    }

    /** Saves the form and goes back home through the completion screen, checking its message. */
    private static MainActivity save(SearchFormActivity form, String message) {
        tap(form, "この検索を保存");
        // Saving starts the next screen asynchronously; peek leaves the intent queued so follow
        // can still take it.
        waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
        CompleteActivity complete = follow(form, CompleteActivity.class);
        assertEquals(message, text(complete, R.id.textViewCompMsg));
        tap(complete, "ホームに戻る");
        return follow(complete, MainActivity.class);
    }

    private static List<String> names(SearchListActivity list) {
        // Reads the name view of each list row.
        return names(list.findViewById(R.id.listViewSearchList), R.id.textViewSearchName);
    }

    @Test
    public void savedSearchesAreCreatedEditedFilteredOpenedAndDeleted() {
        SearchListActivity list = searches(home());
        // No saved searches exist yet.
        assertEquals(List.of(), names(list));
        tap(list, "新規作成");
        SearchFormActivity form = follow(list, SearchFormActivity.class);
        type(form, R.id.editTextKws, "iphone");
        ((CheckBox) form.findViewById(R.id.checkboxExcServiceYauc)).setChecked(false);
        ((CheckBox) form.findViewById(R.id.checkboxItemStatuses6)).setChecked(false);
        // A bound past the int range is refused, and nothing is saved.
        type(form, R.id.editTextPriceMin, "99999999999");
        tap(form, "この検索を保存");
        // 99999999999 is above 2147483647 (Integer.MAX_VALUE), so the toast names that bound.
        assertEquals("価格は2147483647までの数字で入力してください", ShadowToast.getTextOfLatestToast());
        // The refused save starts no screen.
        assertNull(shadowOf(form).peekNextStartedActivity());
        // The price field is cleared so the save can go through.
        type(form, R.id.editTextPriceMin, "");
        list = searches(save(form, "検索の登録が完了しました！"));
        // The stored name comes from the conditions: the keyword, a status list without 6 after
        // that box was unchecked, and -yauc for the unchecked service box.
        assertEquals(List.of("iphone 1,2,3,4,5 -yauc"), names(list));

        ListView found = list.findViewById(R.id.listViewSearchList);
        rows(found).get(0).findViewById(R.id.buttonEdit).performClick();
        form = follow(list, SearchFormActivity.class);
        // The edit form restores the saved state: boxes that were unchecked stay unchecked, and
        // the others are checked.
        assertEquals("iphone", text(form, R.id.editTextKws));
        assertFalse(((CheckBox) form.findViewById(R.id.checkboxExcServiceYauc)).isChecked());
        assertTrue(((CheckBox) form.findViewById(R.id.checkboxExcServiceFril)).isChecked());
        assertFalse(((CheckBox) form.findViewById(R.id.checkboxItemStatuses6)).isChecked());
        assertTrue(((CheckBox) form.findViewById(R.id.checkboxItemStatuses5)).isChecked());
        type(form, R.id.editTextKws, "iphone pro");
        // Editing an existing search shows the update message instead of the registration one.
        list = searches(save(form, "検索の更新が完了しました！"));
        assertEquals(List.of("iphone pro 1,2,3,4,5 -yauc"), names(list));

        ListView shown = list.findViewById(R.id.listViewSearchList);
        SearchView filter = list.findViewById(R.id.searchView1);
        filter.setQuery("android", false);
        waitUntil(() -> shown.getAdapter().getCount() == 0);
        // "PRO" still finds "iphone pro", so the filter ignores case, while "android" matched
        // nothing.
        filter.setQuery("PRO", false);
        waitUntil(() -> shown.getAdapter().getCount() == 1);

        // Clicking the one filtered row runs the saved search.
        shadowOf(shown).performItemClick(0);
        OrgSearchResultActivity results = follow(list, OrgSearchResultActivity.class);
        ListView items = results.findViewById(R.id.listViewSearch);
        waitUntil(() -> items.getAdapter() != null);
        // The search returns exactly one item, and its name is checked before the item is opened.
        assertEquals(1, items.getAdapter().getCount());
        assertEquals("iPhone 12 Pro 128GB グラファイト", ((ItemDetailDto) items.getAdapter().getItem(0)).getName());
        shadowOf(items).performItemClick(0);
        ItemActivity item = follow(results, ItemActivity.class);
        assertEquals("iPhone 12 Pro 128GB グラファイト", text(item, R.id.textViewName));

        rows(shown).get(0).findViewById(R.id.buttonDeleteSearch).performClick();
        // Deleting asks for confirmation; the positive button carries it out, and the list
        // empties.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shown.getAdapter().getCount() == 0);
    }
}
