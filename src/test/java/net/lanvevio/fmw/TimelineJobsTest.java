/*
 * Tests the timeline of alert matches: newest rows first, older pages loaded at the end, newer
 * rows pulled in at the top, rows removed or all deleted on the server, a jump to a typed number,
 * and one alert's own history. Setup helpers from TimelineTestSupport start the app, add alerts,
 * fetch the server's rows and read the list; expected turns those server rows into the same "seq
 * name / alert" strings the list shows, so screen and server can be compared in full. openTimeline
 * is used each time the timeline must be opened and loaded.
 */
package net.lanvevio.fmw;

import static net.lanvevio.fmw.TimelineTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.lanvevio.fmw.dto.ItemDetailDto;
import net.lanvevio.fmw.dto.UserSettingsDto;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class TimelineJobsTest extends AppTest {

    /** Opens the timeline from the home my-page link and waits for its first load. */
    static TimelineActivity openTimeline(MainActivity main) {
        main.findViewById(R.id.layoutGotoTimeline).performClick();
        TimelineActivity timeline = follow(main, TimelineActivity.class);
        // The progress bar hides when the first page has loaded, so callers read rows after that.
        waitUntil(() -> timeline.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return timeline;
    }

    /** The server's rows as the timeline shows them: "seq name / alert". */
    static List<String> expected(JSONArray rows) throws Exception {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            // A row with seq 12, item name "X" and query name "Apple" gives "12 X / Apple".
            out.add(row.getLong("seq") + " " + row.getJSONObject("item").getString("name") + " / " + row.getJSONObject("query").getString("name"));
        }
        return out;
    }

    @Test
    public void showsNewestMatchesLoadsOlderAtTheEndRefreshesNewerOnTopAndOpensARow() throws Exception {
        MainActivity main = startApp();
        for (String[] alert : new String[][]{{"iPhone", "iphone"}, {"Apple", "apple"}, {"Pro", "pro"}, {"Nike", "nike"}}) {
            addAlert(main, alert[0], alert[1]);
        }
        List<String> all = expected(timeline(main));
        // The four alerts match 21 rows: pages of ten give 10, 10 and 1, then an empty page.
        assertEquals(21, all.size());

        // A pull made while the first page still loads is dropped, and its spinner stops.
        serverHolds(() -> {
            main.findViewById(R.id.layoutGotoTimeline).performClick();
            TimelineActivity loading = follow(main, TimelineActivity.class);
            SwipeRefreshLayout swipe = loading.findViewById(R.id.swipelayout);
            swipe.setRefreshing(true);
            loading.onRefresh();
            // The refresh is refused while the first page loads, so the spinner set on the line
            // above is off at once.
            assertFalse(swipe.isRefreshing());
        });

        TimelineActivity timeline = openTimeline(main);
        ListView list = timeline.findViewById(R.id.listViewTimeline);
        // One item matched by two alerts gives two rows, the Apple match above the iPhone one.
        assertTrue(rows(list).get(0).endsWith(" iPhone 12 64GB ブルー SIMフリー / Apple"));
        assertTrue(rows(list).get(1).endsWith(" iPhone 12 64GB ブルー SIMフリー / iPhone"));
        // Scrolled to its end, the list loads the older pages (three of ten) until one comes back empty.
        Field endReached = TimelineActivity.class.getDeclaredField("endReached");
        endReached.setAccessible(true);
        waitUntil(() -> {
            // Each check scrolls 1000 pixels further, so reaching the end keeps asking for older
            // pages until one comes back empty.
            list.scrollListBy(1000);
            return endReached.getBoolean(timeline);
        });
        assertEquals(all, rows(list));
        // Back at the top once the end is reached, the pull is on again.
        list.setSelection(0);
        waitUntil(() -> list.getFirstVisiblePosition() == 0 && list.getChildCount() > 0);
        assertTrue(timeline.findViewById(R.id.swipelayout).isEnabled());

        // Pull to refresh after a new alert's match: only the newer row is added, at the top.
        addAlert(main, "Switch", "switch");
        waitUntil(() -> {
            if (timeline.findViewById(R.id.progressBar).getVisibility() == View.GONE) {
                timeline.onRefresh(); // the pull; one made while a page still loads is dropped, so pull again
            }
            return rows(list).size() > all.size();
        });
        List<String> refreshed = rows(list);
        assertTrue(refreshed.get(0).endsWith(" Nintendo Switch 本体 有機ELモデル ホワイト / Switch"));
        // The rows below the new one are exactly the earlier 21, in the same order.
        assertEquals(all, refreshed.subList(1, refreshed.size()));

        list.setSelection(0);
        waitUntil(() -> list.getFirstVisiblePosition() == 0 && list.getChildCount() > 0);
        // The row's normal frame takes the click; the item and the alert that matched it go to
        // ItemActivity as serialized DTOs.
        list.getChildAt(0).findViewById(R.id.frameLayoutNormal).performClick();
        Intent open = shadowOf(timeline).getNextStartedActivity();
        assertEquals(ItemActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Nintendo Switch 本体 有機ELモデル ホワイト", ((ItemDetailDto) open.getSerializableExtra("net.lanvevio.fmw.ITEM_DTO")).getName());
        assertEquals("Switch", ((UserSettingsDto) open.getSerializableExtra("net.lanvevio.fmw.ITEM_QUERY_DTO")).getName());
    }

    @Test
    public void removeHidesARowAndDeleteAllEmptiesTheTimelineOnTheServer() throws Exception {
        MainActivity main = startApp();
        addAlert(main, "Nike", "nike");
        TimelineActivity timeline = openTimeline(main);
        ListView list = timeline.findViewById(R.id.listViewTimeline);
        List<String> before = rows(list);
        // The Nike alert matches two rows.
        assertEquals(2, before.size());

        View row = list.getChildAt(0);
        row.findViewById(R.id.btnRemove).performClick();
        // Remove hides the row's normal frame in place rather than dropping it from the list.
        waitUntil(() -> row.findViewById(R.id.frameLayoutNormal).getVisibility() == View.GONE);
        // A fresh timeline lists only the second row, so the removal is kept on the server.
        assertEquals(before.subList(1, 2), rows(openTimeline(main).findViewById(R.id.listViewTimeline)));

        // The delete-all control is found by its text.
        withText(timeline.getWindow().getDecorView(), "全削除").performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("タイムラインのデータを全て削除してもよいですか？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "全消しに成功しました".equals(ShadowToast.getTextOfLatestToast()));
        // After the server confirms, the list is empty and its placeholder view shows.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, timeline.findViewById(R.id.listViewTimelineDummy).getVisibility());

        // Reopening loads nothing from the server, so the deletion is stored there.
        TimelineActivity reopened = openTimeline(main);
        assertEquals(0, ((ListView) reopened.findViewById(R.id.listViewTimeline)).getAdapter().getCount());
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.listViewTimelineDummy).getVisibility());
    }

    private static void jump(TimelineActivity timeline, String typed) {
        timeline.findViewById(R.id.buttonJump).performClick();
        // The jump dialog is created by the click, so the test waits for it to exist and show
        // before typing.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editTextNumber)).setText(typed);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Returns only once the dialog has closed and any reload the jump started has finished.
        waitUntil(() -> !dialog.isShowing() && timeline.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    @Test
    public void jumpReloadsFromTheNumberTypedAndRefusesANonNumber() throws Exception {
        MainActivity main = startApp();
        addAlert(main, "iPhone", "iphone");
        TimelineActivity timeline = openTimeline(main);
        ListView list = timeline.findViewById(R.id.listViewTimeline);
        List<String> all = rows(list);
        assertEquals(8, all.size());

        // The seq of the fourth row; jumping to it reloads from that row down, 5 of the 8 rows,
        // indexes 3 to 7.
        String seq = all.get(3).split(" ")[0];
        jump(timeline, seq);
        waitUntil(() -> rows(list).size() == 5);
        assertEquals(all.subList(3, 8), rows(list));

        // "12a" is not a number, so no reload happens and the list keeps the 5 rows.
        jump(timeline, "12a");
        assertEquals(all.subList(3, 8), rows(list));
    }

    @Test
    public void anAlertsHistoryShowsOnlyThatAlertsRowsUnderItsName() throws Exception {
        MainActivity main = startApp();
        addAlert(main, "iPhone", "iphone");
        addAlert(main, "Apple", "apple");
        List<String> apple = new ArrayList<>();
        // Server rows of the Apple alert alone, in server order.
        for (String row : expected(timeline(main))) {
            if (row.endsWith(" / Apple")) {
                apple.add(row);
            }
        }

        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_alert);
        RecyclerView alerts = main.findViewById(R.id.recyclerViewAlertList);
        waitUntil(() -> alerts.getChildCount() == 2);
        // The order of the two alerts in the list is not relied on, so the Apple row is picked by
        // its name.
        View appleRow = "Apple".equals(text(alerts.getChildAt(0), R.id.textName)) ? alerts.getChildAt(0) : alerts.getChildAt(1);
        assertEquals("Apple", text(appleRow, R.id.textName));
        appleRow.findViewById(R.id.buttonAlertHist).performClick();

        TimelineByAlertActivity history = follow(main, TimelineByAlertActivity.class);
        assertEquals("速報履歴: Apple", ((TextView) history.findViewById(R.id.title)).getText().toString());
        ListView list = history.findViewById(R.id.listViewTimeline);
        // Waits until all rows have arrived, then requires the exact rows and order.
        waitUntil(() -> rows(list).size() >= apple.size());
        assertEquals(apple, rows(list));
    }
}
