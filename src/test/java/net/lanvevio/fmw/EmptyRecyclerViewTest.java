/*
 * Checks that EmptyRecyclerView swaps visibility between itself and its empty view as its
 * adapter's row count changes. Setting an adapter, and notifying removed or inserted rows, each
 * make the list check again which of the two to show.
 */
package net.lanvevio.fmw;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.lanvevio.fmw.adapter.SearchResultAdapter;
import net.lanvevio.fmw.dto.OfficialSearchResultItemDto;
import net.lanvevio.fmw.view.EmptyRecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class EmptyRecyclerViewTest extends AppTest {
    /**
     * Passes only when exactly one of the pair is visible: with rows the list is VISIBLE and the
     * empty view GONE, without rows the reverse.
     */
    private static void assertShows(EmptyRecyclerView list, View empty, boolean rows) {
        assertEquals(rows ? View.VISIBLE : View.GONE, list.getVisibility());
        assertEquals(rows ? View.GONE : View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void theEmptyViewFollowsANewAdapterAndAddedOrRemovedRows() {
        Context context = RuntimeEnvironment.getApplication();
        EmptyRecyclerView list = new EmptyRecyclerView(context, null);
        View empty = new View(context);
        list.setEmptyView(empty);
        // Before any adapter is set, the list counts as having no rows.
        assertShows(list, empty, false);

        List<OfficialSearchResultItemDto> items = new ArrayList<>();
        items.add(new OfficialSearchResultItemDto());
        SearchResultAdapter adapter = new SearchResultAdapter(items);
        list.setAdapter(adapter);
        assertShows(list, empty, true);

        // The backing list is cleared before the notification, so the adapter already reports zero
        // rows when the list checks again.
        items.clear();
        adapter.notifyItemRemoved(0);
        assertShows(list, empty, false);
        items.add(new OfficialSearchResultItemDto());
        adapter.notifyItemInserted(0);
        assertShows(list, empty, true);
    }
}
