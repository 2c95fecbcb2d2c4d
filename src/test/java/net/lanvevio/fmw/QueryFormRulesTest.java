/*
 * Checks the rules of the alert query form. preview fills the two price fields, taps through to
 * confirmation and reads the UserSettingsDto from the started intent without building the next
 * screen. The second test follows on to the preview screen and finds OK refused over the daily
 * limit. type, tap, follow and waitUntil come from AlertSteps.
 */
package net.lanvevio.fmw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import net.lanvevio.fmw.dto.UserSettingsDto;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class QueryFormRulesTest extends AlertSteps {
    private static UserSettingsDto preview(String min, String max) {
        QueryFormActivity form = Robolectric.buildActivity(QueryFormActivity.class).setup().get();
        type(form, R.id.editTextPriceMin, min);
        type(form, R.id.editTextPriceMax, max);
        tap(form, "確認画面へ");
        return (UserSettingsDto) shadowOf(form).getNextStartedActivity().getSerializableExtra("net.lanvevio.fmw.QUERY_DTO");
    }

    @Test
    public void onlyWholeNumbersAreTakenAsPrices() {
        // Zero is kept as a bound, not treated as empty.
        UserSettingsDto query = preview("300", "0");
        assertEquals(Integer.valueOf(300), query.getPmin());
        assertEquals(Integer.valueOf(0), query.getPmax());
        // A negative number and a decimal both become null instead of blocking the form.
        query = preview("-300", "1.5");
        assertNull(query.getPmin());
        assertNull(query.getPmax());
        // Empty and non-numeric text also become null.
        query = preview("", "abc");
        assertNull(query.getPmin());
        assertNull(query.getPmax());
    }

    @Test
    public void aQueryOf5000OrMoreItemsADayIsRefused() {
        // The form is left untouched, with no narrowing conditions, so the daily estimate reaches
        // the limit.
        QueryFormActivity form = Robolectric.buildActivity(QueryFormActivity.class).setup().get();
        tap(form, "確認画面へ");
        QueryPreviewActivity preview = follow(form, QueryPreviewActivity.class);
        // The preview list fills asynchronously, so OK is tapped only once the adapter is set.
        waitUntil(() -> ((ListView) preview.findViewById(R.id.listViewPreview)).getAdapter() != null);
        tap(preview, "OK");
        assertEquals("１日あたりの通知数が約5,000以下になるように条件をしぼってください", ShadowToast.getTextOfLatestToast());
        // The refusal starts no next screen.
        assertNull(shadowOf(preview).getNextStartedActivity());
    }
}
