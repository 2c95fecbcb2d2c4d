/*
 * Runs SearchHistoryDbHelper against the Robolectric application's database: three saves, one of
 * them with most conditions set, then loads and deletes. It checks that loadHistory lists the
 * newest first, that unset conditions come back null and a 0 stays 0, that a repeated query is
 * stored twice, and that deleteHistory with null removes nothing.
 */
package net.lanvevio.fmw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import net.lanvevio.fmw.db.SearchHistoryDbHelper;
import net.lanvevio.fmw.dto.OfficialSearchDto;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SearchHistoryDbHelperTest extends AppTest {
    /**
     * Builds a query with keywords only, leaving every other condition unset.
     */
    static OfficialSearchDto query(String kws) {
        OfficialSearchDto q = new OfficialSearchDto();
        q.setKws(kws);
        return q;
    }

    @Test
    public void historyKeepsTheConditionsListsNewestFirstAndDeletesById() {
        SearchHistoryDbHelper db = new SearchHistoryDbHelper(RuntimeEnvironment.getApplication());
        OfficialSearchDto first = query("bag");
        first.setKwes("junk");
        first.setService("fril");
        first.setPmin(1000);
        first.setFreeShipping(1);
        first.setItemStatuses("1,3");
        first.setSalesStatus(0);
        db.saveHistory(first);
        db.saveHistory(query("shoes"));
        // Saving the same query again adds another row instead of merging, so three rows are
        // loaded.
        db.saveHistory(query("shoes"));

        List<OfficialSearchDto> history = db.loadHistory();
        assertEquals(3, history.size());
        assertEquals("shoes", history.get(0).getKws());
        OfficialSearchDto oldest = history.get(2);
        // Each condition set on the first query comes back in the oldest row.
        assertEquals("bag junk fril 1000 1 1,3 0", oldest.getKws() + " " + oldest.getKwes() + " " + oldest.getService() + " "
                + oldest.getPmin() + " " + oldest.getFreeShipping() + " " + oldest.getItemStatuses() + " " + oldest.getSalesStatus());
        assertNull(oldest.getPmax());
        // Unset Integer fields come back null, while the 0 saved for salesStatus stays 0.
        assertNull(history.get(0).getSalesStatus());

        // A null id deletes nothing.
        db.deleteHistory(null);
        assertEquals(3, db.loadHistory().size());
        // Deleting by id removes only the newest row; the other "shoes" row remains, ahead of
        // "bag".
        db.deleteHistory(history.get(0).getId());
        history = db.loadHistory();
        assertEquals(2, history.size());
        assertEquals("shoes", history.get(0).getKws());
        assertEquals("bag", history.get(1).getKws());
    }
}
