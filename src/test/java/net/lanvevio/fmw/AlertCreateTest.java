/*
 * Drives a whole new-alert flow through the UI with the AlertSteps helpers: the query form and its
 * price check, the preview of matching items, naming, registration, and then the new alert in the
 * alert list. Each step follows the activity the previous one started, so the order of taps
 * matters. waitUntil covers the screens whose data arrives asynchronously.
 */
package net.lanvevio.fmw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.List;

import net.lanvevio.fmw.dto.ItemDetailDto;
import net.lanvevio.fmw.dto.UserSettingsDto;
import net.lanvevio.fmw.util.ItemUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AlertCreateTest extends AlertSteps {
    @Test
    public void newAlertFromTheFormIsPreviewedNamedRegisteredAndListed() {
        MainActivity main = home();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_alert);
        main.findViewById(R.id.layoutCreateNewAlert).performClick();
        QueryFormActivity form = follow(main, QueryFormActivity.class);
        type(form, R.id.editTextKw, "iphone");
        type(form, R.id.editTextKwes, "ジャンク");
        type(form, R.id.editTextNicknameExs, "モバイル");
        type(form, R.id.editTextPriceMin, "20000");
        // A bound past the int range is refused, and the preview does not open.
        type(form, R.id.editTextPriceMax, "99999999999");
        tap(form, "確認画面へ");
        // 2147483647 is Integer.MAX_VALUE; 99999999999 exceeds it, so the form shows a toast
        // naming that limit and stays put.
        assertEquals("価格は2147483647までの数字で入力してください", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());
        // 100000 is within range, so the next tap goes on to the preview.
        type(form, R.id.editTextPriceMax, "100000");
        ((CheckBox) form.findViewById(R.id.checkboxExcServiceOtamart)).setChecked(false);
        ((CheckBox) form.findViewById(R.id.checkboxItemStatuses2)).setChecked(false);
        ((CheckBox) form.findViewById(R.id.checkboxFreeShipping)).setChecked(true);
        tap(form, "確認画面へ");

        QueryPreviewActivity preview = follow(form, QueryPreviewActivity.class);
        ListView items = preview.findViewById(R.id.listViewPreview);
        // The preview's adapter is set only once its results arrive, so the test waits for it
        // before counting.
        waitUntil(() -> items.getAdapter() != null);
        ListAdapter found = items.getAdapter();
        assertEquals(2, found.getCount());
        assertEquals("iPhone 12 64GB ブルー SIMフリー", ((ItemDetailDto) found.getItem(0)).getName());
        assertEquals("iPhone 12 Pro 128GB グラファイト", ((ItemDetailDto) found.getItem(1)).getName());
        String speed = text(preview, R.id.textViewSpeed);
        // The rate comes from the fetched data, so only its shape is checked: digits and dots
        // inside the fixed sentence.
        assertTrue(speed, speed.matches("1日に約[0-9.]+個の出品が通知されます"));
        tap(preview, "OK");

        WatchConfigActivity config = follow(preview, WatchConfigActivity.class);
        // The default name is the query summary: keyword, excluded words, the item statuses left
        // checked (2 was unchecked, leaving 1,3,4,5,6), free shipping, the unchecked otamart
        // service as -otamart, and the price bounds.
        String summary = "iphone -ジャンク -モバイル 1,3,4,5,6 送料0 -otamart ￥20000〜 ￥100000";
        assertEquals(summary, text(config, R.id.editTextWatchName));
        // With the name cleared, registration falls back to a generated name, checked below as
        // 新規アラート plus a timestamp.
        type(config, R.id.editTextWatchName, "");
        tap(config, "登録する");
        // Registration finishes asynchronously, so the test waits until the next activity has been
        // started.
        waitUntil(() -> shadowOf(config).peekNextStartedActivity() != null);
        CompleteActivity complete = follow(config, CompleteActivity.class);
        assertEquals("アラートの登録が完了しました！", text(complete, R.id.textViewCompMsg));

        main = alertPaneAfter(complete);
        RecyclerView list = main.findViewById(R.id.recyclerViewAlertList);
        List<String> names = names(list);
        assertEquals(1, names.size());
        // The generated name ends in a yyyy/MM/dd HH:mm:ss timestamp, so only its pattern can be
        // checked.
        assertTrue(names.get(0), names.get(0).matches("新規アラート \\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        rows(list).get(0).findViewById(R.id.buttonEdit).performClick();
        UserSettingsDto saved = (UserSettingsDto) shadowOf(main).getNextStartedActivity().getSerializableExtra("net.lanvevio.fmw.QUERY_DTO");
        // Rebuilding the summary from the alert handed to the editor shows that every filter set
        // in the form was stored.
        assertEquals(summary, ItemUtils.buildItemSummary(saved));
    }
}
