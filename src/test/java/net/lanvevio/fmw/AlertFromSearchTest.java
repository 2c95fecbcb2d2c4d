/*
 * Starts an alert from a detail search: the search keyword carries through the results screen into
 * the alert form, and saving without a name lists the alert under its keyword.
 */
package net.lanvevio.fmw;

import static org.junit.Assert.assertEquals;


import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Test;

public class AlertFromSearchTest extends AlertSteps {
    @Test
    public void searchResultsAlertLinkRegistersANewAlertFromTheQuery() {
        MainActivity main = home();
        main.findViewById(R.id.btnDetailSearch).performClick();
        DetailSearchActivity search = follow(main, DetailSearchActivity.class);
        type(search, R.id.editTextKws, "iphone");
        search.findViewById(R.id.btnSearch).performClick();
        SearchResultActivity results = follow(search, SearchResultActivity.class);
        results.findViewById(R.id.layoutGotoAlert).performClick();
        QueryFormActivity form = follow(results, QueryFormActivity.class);
        assertEquals("iphone", text(form, R.id.editTextKw));

        // A null name keeps the default, which for this one-keyword query is the keyword itself,
        // as the last assert shows.
        CompleteActivity complete = saveAlert(form, null);
        assertEquals("アラートの登録が完了しました！", text(complete, R.id.textViewCompMsg));
        RecyclerView list = alertPaneAfter(complete).findViewById(R.id.recyclerViewAlertList);
        assertEquals(List.of("iphone"), names(list));
    }
}
