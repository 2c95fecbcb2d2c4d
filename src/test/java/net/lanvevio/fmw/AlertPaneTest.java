/*
 * Exercises MainActivity's alert list with two registered alerts, both switched on: filtering by
 * keyword, toggling a switch, opening a row's editor and history, and deleting through the
 * confirmation dialog. Each step waits for its asynchronous reload or request to finish before
 * reading the rows again.
 */
package net.lanvevio.fmw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.lang.reflect.Method;
import java.util.List;

import net.lanvevio.fmw.dto.UserSettingsDto;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AlertPaneTest extends AlertSteps {
    @Test
    public void listsFiltersSwitchesDeletesEditsAndOpensHistory() throws Exception {
        MainActivity main = home();
        registerAlert(main, "Camera EOS", "eos", true);
        registerAlert(main, "iPhone", "iphone", true);
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        RecyclerView list = main.findViewById(R.id.recyclerViewAlertList);
        navigation.setSelectedItemId(R.id.navigation_alert);
        // Rows appear in registration order once the alert tab has loaded the list.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(List.of("Camera EOS", "iPhone"), names(list));

        // The filter's worker-thread step leaves the shown list alone; only its result, handed to
        // the main thread, changes it.
        Method perform = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        // performFiltering is protected, so the test reaches it through reflection.
        perform.setAccessible(true);
        perform.invoke(((Filterable) list.getAdapter()).getFilter(), "cam");
        assertEquals(2, list.getAdapter().getItemCount());

        type(main, R.id.editTextKeywordAlert, "cam");
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Camera EOS"), names(list));
        // Clearing the keyword brings both rows back, so index 1 below is iPhone again.
        type(main, R.id.editTextKeywordAlert, "");

        rows(list).get(1).findViewById(R.id.toggleBtnSwitchAll).performClick();
        // The toggle sends an update, and the progress layout going back to GONE marks its reply.
        waitUntil(() -> main.findViewById(R.id.layoutProgress).getVisibility() == View.GONE);

        rows(list).get(1).findViewById(R.id.buttonEdit).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(QueryFormActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("iPhone", ((UserSettingsDto) edit.getSerializableExtra("net.lanvevio.fmw.QUERY_DTO")).getName());
        rows(list).get(1).findViewById(R.id.buttonAlertHist).performClick();
        assertEquals("速報履歴: iPhone", text(follow(main, TimelineByAlertActivity.class), R.id.title));

        // Row 0 is Camera EOS; confirming the dialog deletes it, and the list is fetched again.
        rows(list).get(0).findViewById(R.id.buttonDeleteWatch).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(List.of("iPhone"), names(list));
        // The iPhone alert was registered switched on and then toggled, so after the refetch its
        // switch shows off.
        assertFalse(((Switch) rows(list).get(0).findViewById(R.id.toggleBtnSwitchAll)).isChecked());
    }
}
