/*
 * Registers one alert with its switch off, edits its keyword and name from the alert list, and
 * checks that after saving the list holds only the new name, with the switch still off.
 */
package net.lanvevio.fmw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.List;

import org.junit.Test;

public class AlertEditTest extends AlertSteps {
    @Test
    public void editingAnAlertUpdatesItAndKeepsItsSwitch() {
        MainActivity main = home();
        registerAlert(main, "iPhone", "iphone", false);
        RecyclerView list = main.findViewById(R.id.recyclerViewAlertList);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_alert);
        // The list loads asynchronously once the alert tab is selected, so the test waits for the
        // single row.
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        rows(list).get(0).findViewById(R.id.buttonEdit).performClick();
        QueryFormActivity form = follow(main, QueryFormActivity.class);
        assertEquals("iphone", text(form, R.id.editTextKw));
        type(form, R.id.editTextKw, "iphone pro");

        // Given a name, the saved alert takes "iPhone Pro" instead of a default.
        CompleteActivity complete = saveAlert(form, "iPhone Pro");
        assertEquals("アラートの更新が完了しました！", text(complete, R.id.textViewCompMsg));
        RecyclerView after = alertPaneAfter(complete).findViewById(R.id.recyclerViewAlertList);
        assertEquals(List.of("iPhone Pro"), names(after));
        assertFalse(((Switch) rows(after).get(0).findViewById(R.id.toggleBtnSwitchAll)).isChecked());
    }
}
