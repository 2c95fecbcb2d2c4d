/*
 * Tests the three detail-search pickers alone, then the detail form's handling of the results they
 * hand back. pick builds a picker with an argument extra, taps the given views, asserts RESULT_OK
 * and returns the result intent; condition, delivery and status wrap it with each picker's
 * argument and result keys. The int wrappers default to 99, so a missing result extra shows up as
 * a wrong number instead of a plausible 0. The form test skips the pickers and feeds hand-made
 * result intents through answer.
 */
package net.lanvevio.fmw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import net.lanvevio.fmw.dto.OfficialSearchDto;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SearchPickersTest extends AppTest {
    /** Opens a picker with its argument, taps the views, and returns what it hands back. */
    static Intent pick(Class<? extends Activity> picker, String argKey, Object arg, int... taps) {
        Intent args = new Intent();
        // Any argument that is not a String is cast to Integer, so passing another type throws
        // ClassCastException.
        if (arg instanceof String) {
            args.putExtra(argKey, (String) arg);
        } else {
            args.putExtra(argKey, (Integer) arg);
        }
        Activity p = Robolectric.buildActivity(picker, args).setup().get();
        for (int tap : taps) {
            p.findViewById(tap).performClick();
        }
        // Every picker use here must end with RESULT_OK, whether by OK or by a row that closes the
        // picker at once.
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        return shadowOf(p).getResultIntent();
    }

    static String condition(String arg, int... taps) {
        return pick(SelectItemConditionActivity.class, "CONDITION_ARG_KEY", arg, taps).getStringExtra("ITEM_CONDITION");
    }

    static int delivery(int arg, int... taps) {
        return pick(SelectDeliveryCostActivity.class, "SHIPPING_COST_ARG_KEY", arg, taps).getIntExtra("DELIVERY_COST", 99);
    }

    static int status(int arg, int... taps) {
        return pick(SelectItemStatusActivity.class, "SALES_STATUS_ARG_KEY", arg, taps).getIntExtra("ITEM_STATUS", 99);
    }

    @Test
    public void pickersStartFromTheCurrentChoiceAndHandBackTheNewOne() {
        // Picked conditions 3 and 1 given as "3,1" come back as "1,3" when OK is tapped without
        // changes.
        assertEquals("1,3", condition("3,1", R.id.btnOk));
        // With only condition 2 chosen, tapping it again leaves nothing chosen, handed back as
        // "unspecified".
        assertEquals("unspecified", condition("2", R.id.layoutCondition2, R.id.btnOk));
        // Tapping the unspecified row hands back a result without OK, as in the delivery and
        // status checks with layoutUnspecified.
        assertEquals("unspecified", condition("1", R.id.layoutUnspecified));
        assertEquals(1, delivery(1, R.id.btnOk));
        // Starting from 1, tapping free shipping and then OK gives 0, the same value the
        // unspecified row gives.
        assertEquals(0, delivery(1, R.id.layoutFreeShipping, R.id.btnOk));
        assertEquals(0, delivery(1, R.id.layoutUnspecified));
        assertEquals(0, status(0, R.id.btnOk));
        // Traced status values: -1 with sold out tapped gives 1, 0 with sold out tapped gives -1,
        // and the unspecified row gives -1 whatever the start.
        assertEquals(1, status(-1, R.id.layoutSoldOut, R.id.btnOk));
        assertEquals(-1, status(0, R.id.layoutSoldOut, R.id.btnOk));
        assertEquals(-1, status(1, R.id.layoutUnspecified));
    }

    /** Taps a row of the detail form and hands back the given result to the picker it opened. */
    static void answer(Activity form, int row, Intent data) {
        form.findViewById(row).performClick();
        // The form's request intent is reused so receiveResult matches it; no picker activity is
        // built.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
    }

    @Test
    public void detailFormTakesThePickersResults() {
        // Prefill with status "1", free shipping 1 and sales status 1, so every answer below
        // replaces or keeps a set value.
        OfficialSearchDto pre = new OfficialSearchDto();
        pre.setItemStatuses("1");
        pre.setFreeShipping(1);
        pre.setSalesStatus(1);
        DetailSearchActivity form = Robolectric.buildActivity(DetailSearchActivity.class,
                new Intent().putExtra("DetailSearchActivity$PreQuery", pre)).setup().get();
        answer(form, R.id.layoutItemCondition, new Intent().putExtra("ITEM_CONDITION", "unspecified"));
        // An empty result intent leaves shipping as it was: the form still shows free shipping and
        // the query keeps 1.
        answer(form, R.id.layoutShippingCost, new Intent());
        answer(form, R.id.layoutItemStatus, new Intent().putExtra("ITEM_STATUS", -1));
        SearchJobsTest.assertForm(form, "", "", "", "指定しない", "送料込み", "指定しない");

        form.findViewById(R.id.btnSearch).performClick();
        OfficialSearchDto query = SearchJobsTest.query(shadowOf(form).getNextStartedActivity());
        // The "unspecified" condition clears the statuses to null instead of sending the word.
        assertEquals(null, query.getItemStatuses());
        assertEquals(Integer.valueOf(1), query.getFreeShipping());
        assertEquals(Integer.valueOf(-1), query.getSalesStatus());
    }
}
