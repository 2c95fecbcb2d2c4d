/*
 * Robolectric tests that walk the search screens as a user would: the home search field, the four
 * marketplace result tabs with paging, the sort panel, the detail search form with its three
 * pickers, and the local and server-saved history lists. The static helpers chain one screen to
 * the next: a click starts an activity, follow builds that activity from the recorded intent, and
 * page or tab reach a pager page's RecyclerView once the main looper has run. Each follow must
 * come after the click that started the screen it builds. Results and saved searches come from the
 * server, so most checks wait for rows or toasts instead of reading them at once.
 * SearchPickersTest reuses assertForm and query.
 */
package net.lanvevio.fmw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import net.lanvevio.fmw.db.SearchHistoryDbHelper;
import net.lanvevio.fmw.dto.OfficialSearchDto;
import net.lanvevio.fmw.dto.OfficialSearchResultItemDto;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class SearchJobsTest extends AppTest {
    /** Follows the activity the app started last, as Android would. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // The intent comes from Robolectric's record of activities the given one started; if
        // nothing was started, next is null and the following line fails with a
        // NullPointerException instead of an assertion message.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // setup() takes the new activity through creation and resume, so its views exist and its
        // startup work has begun before the caller touches it.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The list of page i of a pager, once the page is shown. */
    static RecyclerView page(Activity activity, int pagerId, int i) {
        ViewPager pager = activity.findViewById(pagerId);
        // Selecting the page and idling the main looper lets the pager attach that page's
        // fragment, so getView below is not null.
        pager.setCurrentItem(i);
        shadowOf(Looper.getMainLooper()).idle();
        // The list is looked up inside page i's own fragment view, so the list of that page is
        // found rather than the first view with this id in the activity.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView().findViewById(R.id.recyclerView);
    }

    /** The result list of marketplace tab i, once it has rows. */
    static RecyclerView tab(Activity activity, int i) {
        RecyclerView list = page(activity, R.id.viewPager, i);
        // Rows reach a tab only after its server request answers, so an empty list here means not
        // loaded yet, and callers can read getChildAt(0) safely afterwards.
        waitUntil(() -> list.getChildCount() > 0);
        return list;
    }

    static String text(View view, int id) {
        // Trimmed so that padding or line breaks in a row's text do not affect the comparisons.
        return ((TextView) view.findViewById(id)).getText().toString().trim();
    }

    /** From the app's start: the home search field, then a keyword with the search action. */
    static SearchResultActivity search(String keyword) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tapping the home field does not search; it opens SearchTopActivity, where the keyword is
        // typed.
        main.findViewById(R.id.editTextKeyword).performClick();
        SearchTopActivity top = follow(main, SearchTopActivity.class);
        EditText field = top.findViewById(R.id.editTextKeyword);
        field.setText(keyword);
        // Sending IME_ACTION_SEARCH stands for the keyboard's search key; the field's action
        // starts SearchResultActivity, which the next line follows.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return follow(top, SearchResultActivity.class);
    }

    static OfficialSearchDto query(Intent intent) {
        // Result, rerun and refine intents carry the query under this extra key, and
        // DetailSearchActivity reads its prefill from the same key; the cast gives null when the
        // extra is absent.
        return (OfficialSearchDto) intent.getSerializableExtra("DetailSearchActivity$PreQuery");
    }

    @Test
    public void homeTabsShowTheirOwnMarketplaceAndOpenAnItem() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Expected first-row names, by tab index 0 to 3.
        String[] newest = {"iPhone 12 64GB ブルー SIMフリー", "iPhone 11 64GB ブラック docomo", "推し活 iPhone ケース クリア 12/13対応", "iPhone XR 64GB レッド ジャンク"};
        for (int i = 0; i < 4; i++) {
            assertEquals(newest[i], text(tab(main, i).getChildAt(0), R.id.textName));
        }
        RecyclerView mercari = tab(main, 0);
        // The second row of tab 0 is an item the server marks as sold, so its badge is shown.
        assertEquals(View.VISIBLE, mercari.getChildAt(1).findViewById(R.id.imgSoldOut).getVisibility());
        mercari.getChildAt(1).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OfficialItemActivity.class.getName(), next.getComponent().getClassName());
        // The tapped row's item travels to OfficialItemActivity as a serialized DTO; m41002 is the
        // id of that second row.
        assertEquals("m41002", ((OfficialSearchResultItemDto) next.getSerializableExtra("SearchTabContentsFragment$Item")).getIid());
    }

    @Test
    public void keywordSearchShowsEachMarketplacePagesOnAndIsRecorded() throws Exception {
        SearchResultActivity result = search("カプセルトイ");
        RecyclerView mercari = tab(result, 0);
        // The first page brings 48 rows; scrolling to position 47, the last one, asks for the next
        // page, which brings the count to 60.
        assertEquals(48, mercari.getAdapter().getItemCount());
        assertEquals("カプセルトイ ミニフィギュア", text(mercari.getChildAt(0), R.id.textName));
        // A page that does not arrive (the server is down) is asked for again by the next scroll.
        settle();
        serverDown(() -> {
            mercari.scrollToPosition(47);
            waitUntil(() -> "通信エラーもしくはサーバでエラーが発生しました。".equals(ShadowToast.getTextOfLatestToast()));
        });
        // Going back to the top and idling before returning to 47 makes a fresh scroll to the end;
        // the list is already at 47, so scrolling there again would produce no new scroll.
        mercari.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        mercari.scrollToPosition(47);
        waitUntil(() -> mercari.getAdapter().getItemCount() == 60);
        RecyclerView fril = page(result, R.id.viewPager, 1);
        // For this keyword tab 1 ends with its list hidden instead of showing rows.
        waitUntil(() -> fril.getVisibility() == View.GONE);
        // Swiped far enough for the tab's view to be rebuilt, it starts again from the first page.
        page(result, R.id.viewPager, 2);
        // After the rebuild, tab 0 loads anew and its first row is again the first item of the
        // first page, m49000-1.
        RecyclerView rebuilt = tab(result, 0);
        rebuilt.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        rebuilt.getChildAt(0).performClick();
        assertEquals("m49000-1", ((OfficialSearchResultItemDto) shadowOf(result).getNextStartedActivity().getSerializableExtra("SearchTabContentsFragment$Item")).getIid());
        // loadHistory lists newest first, so entry 0 is the keyword just searched.
        assertEquals("カプセルトイ", new SearchHistoryDbHelper(RuntimeEnvironment.getApplication()).loadHistory().get(0).getKws());
    }

    @Test
    public void sortPanelRerunsTheQueryInTheChosenOrder() {
        SearchResultActivity result = search("iphone");
        // The sort button only shows the panel; cancel hides it and leaves the result screen
        // running.
        result.findViewById(R.id.btnSort).performClick();
        assertEquals(View.VISIBLE, result.findViewById(R.id.layoutSort).getVisibility());
        result.findViewById(R.id.layoutSortCancel).performClick();
        assertEquals(View.GONE, result.findViewById(R.id.layoutSort).getVisibility());
        assertTrue(!result.isFinishing());
        // options and keys are paired by index: each option's click starts a new result screen
        // whose query carries that sort key and keeps the keyword.
        int[] options = {R.id.layoutSortScore, R.id.layoutSortNew, R.id.layoutSortOld, R.id.layoutSortExpensive, R.id.layoutSortLike, R.id.layoutSortCheap};
        String[] keys = {"score", "new", "old", "expensive", "like", "cheap"};
        Intent next = null;
        for (int i = 0; i < options.length; i++) {
            result.findViewById(options[i]).performClick();
            next = shadowOf(result).getNextStartedActivity();
            assertEquals(keys[i], query(next).getSortKey());
            assertEquals("iphone", query(next).getKws());
        }
        // Picking an order finishes the current result screen, since the new one started with the
        // sorted query takes its place.
        assertTrue(result.isFinishing());
        // next holds the last intent, the cheap order, so its tab 0 shows first the item the
        // server ranks first for that order.
        SearchResultActivity sorted = Robolectric.buildActivity(SearchResultActivity.class, next).setup().get();
        assertEquals("iPhone SE 第2世代 128GB ホワイト", text(tab(sorted, 0).getChildAt(0), R.id.textName));
    }

    /** Opens a picker from a row of the detail form, taps the choices, OK, and hands the result back. */
    static void pick(Activity form, int row, Class<? extends Activity> picker, int... choices) {
        form.findViewById(row).performClick();
        // The form starts each picker for a result, so the request intent is kept to hand the
        // answer back under it.
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(picker.getName(), request.intent.getComponent().getClassName());
        // Built from the form's own intent, the picker starts from the form's current choice.
        Activity p = Robolectric.buildActivity(picker, request.intent).setup().get();
        for (int choice : choices) {
            p.findViewById(choice).performClick();
        }
        p.findViewById(R.id.btnOk).performClick();
        assertTrue(p.isFinishing());
        // receiveResult delivers the picker's code and data to the form's onActivityResult,
        // matching the request through its intent.
        shadowOf(form).receiveResult(request.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
    }

    static void assertForm(Activity form, String... expected) {
        // expected follows this order: keyword, minimum price, maximum price, item condition,
        // shipping cost and sales status.
        int[] ids = {R.id.editTextKws, R.id.editTextPmin, R.id.editTextPmax, R.id.textItemCondition, R.id.textShippingCost, R.id.textItemStatus};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(expected[i], text(form.getWindow().getDecorView(), ids[i]));
        }
    }

    @Test
    public void detailSearchUsesItsConditionsAndRefineOpensItPrefilled() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnDetailSearch).performClick();
        DetailSearchActivity form = follow(main, DetailSearchActivity.class);
        ((EditText) form.findViewById(R.id.editTextKws)).setText("iphone");
        ((EditText) form.findViewById(R.id.editTextPmin)).setText("20000");
        ((EditText) form.findViewById(R.id.editTextPmax)).setText("60000");
        // Conditions 3 and 2 are tapped in that order; the form shows their labels joined by a
        // comma.
        pick(form, R.id.layoutItemCondition, SelectItemConditionActivity.class, R.id.layoutCondition3, R.id.layoutCondition2);
        pick(form, R.id.layoutShippingCost, SelectDeliveryCostActivity.class, R.id.layoutFreeShipping);
        pick(form, R.id.layoutItemStatus, SelectItemStatusActivity.class, R.id.layoutSelling);
        assertForm(form, "iphone", "20000", "60000", "未使用に近い,目立った傷や汚れなし", "送料込み", "販売中");

        // A bound past the int range is refused, and no search starts.
        ((EditText) form.findViewById(R.id.editTextPmax)).setText("99999999999");
        // Cleared so that the null check below sees only a start caused by this click.
        shadowOf(form).clearNextStartedActivities();
        form.findViewById(R.id.btnSearch).performClick();
        assertEquals("価格は2147483647までの数字で入力してください", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());
        ((EditText) form.findViewById(R.id.editTextPmax)).setText("60000");
        form.findViewById(R.id.btnSearch).performClick();
        SearchResultActivity result = follow(form, SearchResultActivity.class);
        RecyclerView mercari = tab(result, 0);
        // The price range and picked conditions narrow the results to one row in tab 0 and two in
        // tab 1.
        assertEquals(1, mercari.getAdapter().getItemCount());
        assertEquals("iPhone 12 64GB ブルー SIMフリー", text(mercari.getChildAt(0), R.id.textName));
        assertEquals(2, tab(result, 1).getAdapter().getItemCount());

        // The refine button on the result screen opens the detail form filled with the conditions
        // that produced these results.
        result.findViewById(R.id.btnDetailSearch).performClick();
        assertForm(follow(result, DetailSearchActivity.class), "iphone", "20000", "60000", "未使用に近い,目立った傷や汚れなし", "送料込み", "販売中");
    }

    /** From the app's start: the search field opens the search top screen. */
    static SearchTopActivity searchTop() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.editTextKeyword).performClick();
        return follow(main, SearchTopActivity.class);
    }

    /** Saves the newest local history entry on the server and waits for the saved tab to list it. */
    static SearchTopActivity saveNewestHistory() {
        SearchTopActivity top = searchTop();
        // Page 0 of the search top pager is the saved list and page 1 the local history; the saved
        // page is fetched first so its list can be watched while the save runs.
        RecyclerView saved = page(top, R.id.viewPagerSearchTop, 0);
        // Row 0 of the history is the newest search; its save button sends it to the server.
        page(top, R.id.viewPagerSearchTop, 1).getChildAt(0).findViewById(R.id.btnSave).performClick();
        waitUntil(() -> saved.getAdapter().getItemCount() > 0);
        assertEquals("検索条件を保存しました。", ShadowToast.getTextOfLatestToast());
        return top;
    }

    @Test
    public void localHistoryListsRerunsDeletesAndSaves() {
        SearchResultActivity first = search("iphone");
        EditText field = first.findViewById(R.id.editTextKeyword);
        field.setText("カプセルトイ");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The second search starts from the result screen's own field; following it lets that
        // search be recorded too.
        follow(first, SearchResultActivity.class);

        SearchTopActivity top = searchTop();
        RecyclerView history = page(top, R.id.viewPagerSearchTop, 1);
        // Both keywords are listed, newest first.
        assertEquals(2, history.getChildCount());
        assertEquals("カプセルトイ", text(history.getChildAt(0), R.id.textTitle));
        assertEquals("iphone", text(history.getChildAt(1), R.id.textTitle));
        // Tapping a history row reruns it: the started intent carries the stored keyword.
        history.getChildAt(1).performClick();
        assertEquals("iphone", query(shadowOf(top).getNextStartedActivity()).getKws());

        history.getChildAt(0).findViewById(R.id.btnDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, history.getChildCount());
        assertEquals("iphone", text(history.getChildAt(0), R.id.textTitle));
        // Delete removes the entry from the database as well, leaving one of the two.
        assertEquals(1, new SearchHistoryDbHelper(top).loadHistory().size());

        // saveNewestHistory opens a fresh search top screen; after the delete the newest entry
        // there is iphone.
        RecyclerView saved = page(saveNewestHistory(), R.id.viewPagerSearchTop, 0);
        assertEquals("iphone", text(saved.getChildAt(0), R.id.textTitle));
    }

    @Test
    public void savedSearchesListRerunAndDeleteOnTheServer() {
        search("カプセルトイ");
        saveNewestHistory();

        SearchTopActivity top = searchTop();
        RecyclerView saved = page(top, R.id.viewPagerSearchTop, 0);
        waitUntil(() -> saved.getChildCount() > 0);
        assertEquals(1, saved.getChildCount());
        assertEquals("カプセルトイ", text(saved.getChildAt(0), R.id.textTitle));
        // Tapping a saved row reruns its query, so the rerun shows the same first item as the
        // original search.
        saved.getChildAt(0).performClick();
        SearchResultActivity rerun = follow(top, SearchResultActivity.class);
        assertEquals("カプセルトイ ミニフィギュア", text(tab(rerun, 0).getChildAt(0), R.id.textName));

        // On a saved row, btnSaved removes the saved search from the server.
        saved.getChildAt(0).findViewById(R.id.btnSaved).performClick();
        waitUntil(() -> "検索条件を削除しました。".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, saved.getAdapter().getItemCount());
        SearchTopActivity again = searchTop();
        // A new search top screen fetches the saved list again; once its progress view is gone,
        // the empty list shows the deletion held on the server.
        waitUntil(() -> again.findViewById(R.id.layoutProgress).getVisibility() == View.GONE);
        assertEquals(0, page(again, R.id.viewPagerSearchTop, 0).getAdapter().getItemCount());
    }
}
