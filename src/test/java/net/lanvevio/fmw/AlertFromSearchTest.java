package net.lanvevio.fmw;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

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
        assertEquals("iphone", ((TextView) form.findViewById(R.id.editTextKw)).getText().toString());

        CompleteActivity complete = saveAlert(form, null);
        assertEquals("アラートの登録が完了しました！", ((TextView) complete.findViewById(R.id.textViewCompMsg)).getText().toString());
        RecyclerView list = alertPaneAfter(complete).findViewById(R.id.recyclerViewAlertList);
        assertEquals(List.of("iphone"), names(list));
    }
}
