/*
 * Checks two rules about alerts. WatchParser.parseWatch gives null for JSON that lacks ver or seq,
 * and leaves fields missing from the JSON as null rather than filling in defaults.
 * WatchlistActivity reports the number of switched-on alerts in WatchStore.alertCountOn as a range
 * label.
 */
package net.lanvevio.fmw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import net.lanvevio.fmw.common.WatchStore;
import net.lanvevio.fmw.dto.UserSettingsDto;
import net.lanvevio.fmw.service.WatchParser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class WatchRulesTest extends AlertSteps {
    @Test
    public void aWatchNeedsVerAndSeqAndKeepsOtherMissingFieldsUnset() throws Exception {
        assertNull(WatchParser.parseWatch(new JSONObject("{\"seq\":5,\"name\":\"a\"}")));
        assertNull(WatchParser.parseWatch(new JSONObject("{\"ver\":\"v3\",\"name\":\"a\"}")));
        UserSettingsDto watch = WatchParser.parseWatch(new JSONObject("{\"ver\":\"v3\",\"seq\":5,\"switchAll\":false}"));
        assertEquals(Long.valueOf(5), watch.getSeq());
        assertEquals(Boolean.FALSE, watch.getSwitchAll());
        assertNull(watch.getSwitchTimeline());
        assertNull(watch.getName());
        assertNull(watch.getPmin());
    }

    @Test
    public void alertsThatAreOnAreCountedInRanges() {
        MainActivity main = home();
        registerAlert(main, "off", "off", false);
        // ranges[on] is the label expected when `on` alerts are on. For example, five alerts on
        // gives index 5, which is "4-6". The "off" alert registered above is expected to stay out
        // of every count.
        String[] ranges = {"0", "1", "2-3", "2-3", "4-6", "4-6", "4-6", "7-10", "7-10", "7-10", "7-10", "11-"};
        for (int on = 0; on < ranges.length; on++) {
            if (on > 0) {
                registerAlert(main, "on " + on, "on", true);
            }
            // Resetting the count to null makes the wait end only once the newly built
            // WatchlistActivity has written its own count.
            WatchStore.alertCountOn = null;
            Robolectric.buildActivity(WatchlistActivity.class).setup();
            waitUntil(() -> WatchStore.alertCountOn != null);
            assertEquals("alerts on: " + on, ranges[on], WatchStore.alertCountOn);
        }
    }
}
