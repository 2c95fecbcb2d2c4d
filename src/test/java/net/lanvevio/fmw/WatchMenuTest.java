/*
 * Checks the menu screen against the server. After one alert is registered and the shared
 * WatchStore.watchList is emptied, opening MenuActivity is expected to refill that list with the
 * one alert and show the version label. Each of the seven labelled buttons is then expected to
 * start its own activity.
 */
package net.lanvevio.fmw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;


import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import net.lanvevio.fmw.common.WatchStore;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WatchMenuTest extends AlertSteps {
    @Test
    public void menuOpensItsScreensShowsTheVersionAndKeepsTheAlerts() {
        MainActivity main = home();
        registerAlert(main, "iPhone", "iphone", true);
        // Emptying the shared list first means the wait below can only end once MenuActivity
        // itself has reloaded the alerts.
        WatchStore.watchList = new ArrayList<>();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        waitUntil(() -> WatchStore.watchList.size() == 1);
        assertEquals("iPhone", WatchStore.watchList.get(0).getName());
        assertEquals("バージョン 1.9.8", text(menu, R.id.textViewVersionName));

        // The LinkedHashMap keeps the taps in insertion order. Each getNextStartedActivity call
        // takes that intent off Robolectric's queue, so each check sees only the activity its own
        // tap started.
        Map<String, Class<?>> buttons = new LinkedHashMap<>();
        buttons.put("アラート一覧", WatchlistActivity.class);
        buttons.put("タイムライン", TimelineActivity.class);
        buttons.put("検索条件", SearchListActivity.class);
        buttons.put("設定", SettingActivity.class);
        buttons.put("ご意見・ご要望", ReportActivity.class);
        buttons.put("ヘルプ", HelpActivity.class);
        buttons.put("アプリについて", InfoActivity.class);
        for (Map.Entry<String, Class<?>> button : buttons.entrySet()) {
            tap(menu, button.getKey());
            assertEquals(button.getValue().getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
