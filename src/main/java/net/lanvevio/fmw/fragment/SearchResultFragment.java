package net.lanvevio.fmw.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.lanvevio.fmw.OfficialItemActivity;
import net.lanvevio.fmw.R;
import net.lanvevio.fmw.adapter.SearchResultAdapter;
import net.lanvevio.fmw.api.AsyncJsonLoader;
import net.lanvevio.fmw.api.OfficialSearchLoader;
import net.lanvevio.fmw.dto.OfficialSearchDto;
import net.lanvevio.fmw.dto.OfficialSearchResultItemDto;
import net.lanvevio.fmw.service.ItemSummaryParser;
import net.lanvevio.fmw.view.EmptyRecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the paged results of one search. The query object also carries the paging state: page
 * holds the page number and start holds the item offset.
 */
public class SearchResultFragment extends Fragment {

    private List<OfficialSearchResultItemDto> items;
    private SearchResultAdapter adapter;
    private OfficialSearchDto query;
    private RelativeLayout progressLayout;
    private LinearLayoutManager layoutManager;
    /**
     * Page size used to compute offsets. onCreateView overrides it per service; unknown services keep 40.
     */
    private int pageSize = 40;
    private boolean loading = false;
    private boolean endReached = false;

    // loads the next page once the end of the list comes into view
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int firstVisibleItemPosition =
                    layoutManager.findFirstVisibleItemPosition();
            // The loading flag blocks a second request while one is still in flight.
            if (loading || endReached) {
                return;
            }
            // Fires when the last visible row reaches the end of the list. Paging starts only once
            // at least 40 items are listed, whatever pageSize is.
            if ((visibleItemCount + firstVisibleItemPosition) >=
                    totalItemCount && firstVisibleItemPosition >= 0
                    && totalItemCount >= 40) {
                loadNextPage();
            }
        }
    };

    public static SearchResultFragment newInstance(OfficialSearchDto query) {
        SearchResultFragment fragment = new SearchResultFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("SearchTabContentsFragment$Query",
                query);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Moves the query one page forward and appends that page. Example with pageSize 48: page 1
     * becomes 2, offset (2 - 1) * 48 = 48; the next call gives page 3, offset 96, or page 2 again
     * if page 2 did not arrive.
     */
    private void loadNextPage() {
        Log.d("SearchTabContentsFragme", "loadMoreItems()");
        int page = query.getPage();
        query.setPage(++ page);
        int offset = (page - 1) * this.pageSize;
        // The query is changed in place; onCreateView sets it back to page 1 for a new list.
        query.setStart(offset);
        loadItems(false);
    }

    private void setupList(EmptyRecyclerView recyclerView) {

        items = new ArrayList<>();

        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(getActivity()));

        adapter = new SearchResultAdapter(items);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new SearchResultAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view,
                                    OfficialSearchResultItemDto item) {
                Intent intent = new Intent(getActivity(),
                        OfficialItemActivity.class);
                intent.putExtra("SearchTabContentsFragment$Item", item);
                startActivity(intent);
            }
        });

        recyclerView.addOnScrollListener(scrollListener);

        loadItems(true);
    }

    /**
     * With clearList true the old rows are dropped before the request; with false the results are
     * appended.
     */
    public void loadItems(boolean clearList) {

        if (clearList ) {
            items.clear();
        }

        AsyncJsonLoader.Callback callback = new AsyncJsonLoader.Callback() {
            @Override
            public void onStart() {
                // Set here and cleared once any answer has arrived, or on cancel; the scroll
                // listener checks it.
                loading = true;
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onResult(JSONObject result) {
                if (result == null) {
                    Log.w("SearchTabContentsFragme", "result is null");
                    // A page that did not arrive is asked for again by the next scroll.
                    query.setPage(query.getPage() - 1);
                    loading = false;
                    Toast.makeText(getActivity(), "通信エラーもしくはサーバでエラーが発生しました。",
                            Toast.LENGTH_LONG).show();
                    return;
                }
                Log.d("result", result.toString());
                try {
                    if (!"200".equals(result.getString("status"))) {
                        query.setPage(query.getPage() - 1);
                        loading = false;
                        Toast.makeText(getActivity(), result.getString("errorMessage"),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    JSONArray list = result.getJSONArray("list");
                    for (int i = 0; i < list.length(); ++i) {
                        JSONObject json = list.getJSONObject(i);
                        OfficialSearchResultItemDto item = ItemSummaryParser.parseItemSummary(json);
                        items.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Outside the try, so items parsed before a JSONException still appear.
                adapter.notifyDataSetChanged();
                loading = false;
            }

            @Override
            public void cancel() {
                loading = false;
            }
        };
        new OfficialSearchLoader(callback).load(getActivity(), getActivity(), query);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_tab_contents,
                container, false);
        EmptyRecyclerView recyclerView = (EmptyRecyclerView) view.findViewById(R.id.recyclerView);
        progressLayout = getActivity().findViewById(R.id.layoutProgress);
        query = (OfficialSearchDto) getArguments().getSerializable("SearchTabContentsFragment$Query");

        // A new, empty list starts at the first page; an offset of 0 matches page 1.
        query.setPage(1);
        query.setStart(0);

        // Page sizes per service; the offset formula in loadNextPage depends on them.
        if ("mercari".equals(query.getService())) {
            this.pageSize = 48;
        } else if ("fril".equals(query.getService())) {
            this.pageSize = 40;
        } else if ("otamart".equals(query.getService())) {
            this.pageSize = 60;
        } else if ("yauc".equals(query.getService())) {
            this.pageSize = 50;
        }

        setupList(recyclerView);
        recyclerView.setEmptyView(view.findViewById(R.id.emptyViewSearchResult));

        return view;
    }
}
