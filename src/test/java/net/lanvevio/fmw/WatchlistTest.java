/*
 * Drives the alert list screen end to end against the server. It first expects two alerts listed
 * in registration order, with "1" of them on. The search box is expected to filter names
 * regardless of case. The row toggles and the delete button change the list through server
 * requests, and each step waits for its answer before the next one. The edit button is expected to
 * open QueryFormActivity with the alert's keywords filled in. The create button is expected to
 * open the same form with no alert attached.
 */
package net.lanvevio.fmw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.ToggleButton;

import java.util.List;

import net.lanvevio.fmw.common.WatchStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class WatchlistTest extends AlertSteps {
    /**
     * The progress bar going GONE is taken as the sign that the last request from the list has
     * been answered. Reading the rows before that could see the old state.
     */
    private static void waitForAnswer(WatchlistActivity watchlist) {
        waitUntil(() -> watchlist.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    @Test
    public void listsFiltersSwitchesDeletesEditsCreatesAndCounts() {
        MainActivity main = home();
        registerAlert(main, "Camera EOS", "eos", true);
        registerAlert(main, "iPhone", "iphone", false);
        WatchlistActivity watchlist = Robolectric.buildActivity(WatchlistActivity.class).setup().get();
        ListView list = watchlist.findViewById(R.id.listViewWatchlist);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(List.of("Camera EOS", "iPhone"), names(list, R.id.textViewWatchName));
        assertEquals("1", WatchStore.alertCountOn);

        SearchView search = watchlist.findViewById(R.id.searchView1);
        // "PHONE" is expected to match "iPhone", so the filter ignores case. Clearing the query
        // must bring both rows back before rows are indexed by position.
        search.setQuery("PHONE", false);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(List.of("iPhone"), names(list, R.id.textViewWatchName));
        search.setQuery("", false);
        waitUntil(() -> list.getAdapter().getCount() == 2);

        // Row 1 is iPhone. Row 0 (Camera EOS) is deleted next, so the toggled iPhone row becomes
        // row 0. With Camera EOS gone, the on count is expected to stay at "1", now coming from
        // iPhone.
        rows(list).get(1).findViewById(R.id.checkBoxSwitchAll).performClick();
        waitForAnswer(watchlist);
        rows(list).get(1).findViewById(R.id.checkBoxSwitchPopup).performClick();
        waitForAnswer(watchlist);
        rows(list).get(0).findViewById(R.id.buttonDeleteWatch).performClick();
        // Delete first asks for confirmation, and only the dialog's positive button goes on. The
        // test waits for both the row count dropping to 1 and the progress bar hiding.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 1);
        waitForAnswer(watchlist);
        assertEquals(List.of("iPhone"), names(list, R.id.textViewWatchName));
        View iphone = rows(list).get(0);
        assertEquals(true, ((ToggleButton) iphone.findViewById(R.id.checkBoxSwitchAll)).isChecked());
        assertFalse(((ToggleButton) iphone.findViewById(R.id.checkBoxSwitchPopup)).isChecked());
        assertEquals("1", WatchStore.alertCountOn);

        // Edit hands the alert to the form, so the keywords field is expected to hold "iphone".
        // The create button is then reached by its label. Its intent must name the same form but
        // carry no QUERY_DTO extra, which marks a new alert rather than an edit.
        iphone.findViewById(R.id.buttonEdit).performClick();
        QueryFormActivity form = follow(watchlist, QueryFormActivity.class);
        assertEquals("iphone", text(form, R.id.editTextKw));
        tap(watchlist, "新しいアラートを作成");
        Intent create = shadowOf(watchlist).getNextStartedActivity();
        assertEquals(QueryFormActivity.class.getName(), create.getComponent().getClassName());
        assertNull(create.getSerializableExtra("net.lanvevio.fmw.QUERY_DTO"));
    }
}
