/*
 * Shows one of two lists of searches, chosen by a boolean argument: local history read from
 * SearchHistoryDbHelper, or the saved searches the server lists through OfficialSearchListTask.
 * Both modes share one histories list and one adapter, and every change edits that list in place
 * and then calls notifyDataSetChanged. The server calls for listing, saving and deleting each show
 * the activity's progress overlay on start and hide it on result or cancel. Each call treats a
 * missing answer or a status other than "200" as a failure shown in a toast. onCreateView has to
 * run first, as it sets the mode, the overlay, the list and the adapter that the other methods
 * use.
 */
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

import java.util.ArrayList;
import java.util.List;

import net.lanvevio.fmw.R;
import net.lanvevio.fmw.SearchResultActivity;
import net.lanvevio.fmw.SearchTopActivity;
import net.lanvevio.fmw.adapter.HistoryListAdapter;
import net.lanvevio.fmw.api.AsyncJsonLoader;
import net.lanvevio.fmw.api.OfficialSearchDeleteTask;
import net.lanvevio.fmw.api.OfficialSearchListTask;
import net.lanvevio.fmw.api.OfficialSearchSaveTask;
import net.lanvevio.fmw.db.SearchHistoryDbHelper;
import net.lanvevio.fmw.dto.OfficialSearchDto;
import net.lanvevio.fmw.view.EmptyRecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchHistoryFragment extends Fragment {

    private static String logTag = "SearchHistoryListFragment";

    /**
     * Taken from the arguments in onCreateView; true selects the server-saved list and false the
     * local history, and it also decides the click handling, the empty view and whether onResume
     * reloads.
     */
    private boolean savedList;
    /**
     * Created once by a setup method and handed to the adapter, so later updates must change this
     * same object rather than replace it.
     */
    private List<OfficialSearchDto> histories;
    private HistoryListAdapter adapter;
    private RelativeLayout progressLayout;

    /**
     * The flag travels in the arguments bundle rather than in a field, so it is still there when
     * the system recreates the fragment.
     */
    public static SearchHistoryFragment newInstance(boolean savedList) {
        SearchHistoryFragment fragment = new SearchHistoryFragment();

        Bundle bundle = new Bundle();
        // This key must match the one read back in onCreateView, or every instance opens as the
        // local-history list.
        bundle.putBoolean("SearchTabContentsFragment$IsSavedList", savedList);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Replaces the shown rows with everything the database helper returns, using clear and addAll
     * so the adapter keeps seeing the same list object.
     */
    private void loadLocalHistory() {
        SearchHistoryDbHelper dbHelper = new SearchHistoryDbHelper(getContext());
        List<OfficialSearchDto> newHistories = dbHelper.loadHistory();
        // Does nothing until setupLocalHistory has created the list and the adapter.
        if (histories != null) {
            histories.clear();
            histories.addAll(newHistories);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Wires the local-history mode: btnSave sends the entry to the server, btnDelete removes it
     * from the database and the list, and any other click opens SearchResultActivity with the
     * entry as its starting query.
     */
    private void setupLocalHistory(EmptyRecyclerView recyclerView) {

        histories = new ArrayList<>();

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new HistoryListAdapter(histories, savedList);
        recyclerView.setAdapter(adapter);

        adapter.setOnHistoryClickListener(new HistoryListAdapter.HistoryClickListener() {
            @Override
            public void onHistoryClick(View view, OfficialSearchDto history) {
                if (view.getId() == R.id.btnSave) {
                    saveSearch(history);
                } else if (view.getId() == R.id.btnDelete) {
                    // The row is deleted by id first, then the same object is dropped from the
                    // list and the adapter is told; nothing goes to the server.
                    new SearchHistoryDbHelper(getActivity()).deleteHistory(history.getId());
                    histories.remove(history);
                    adapter.notifyDataSetChanged();
                } else {
                    Intent intent = new Intent(getActivity(), SearchResultActivity.class);
                    intent.putExtra("DetailSearchActivity$PreQuery",
                            history);
                    startActivity(intent);
                }
            }
        });

        // Fills the list at once; onResume loads it again each time the fragment returns to the
        // front.
        loadLocalHistory();
    }

    /**
     * Wires the saved mode: rows arrive from the server asynchronously, btnSaved asks the server
     * to delete the entry, and btnSave is ignored.
     */
    private void setupSavedHistory(EmptyRecyclerView recyclerView) {

        histories = new ArrayList<>();

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new HistoryListAdapter(histories, savedList);
        recyclerView.setAdapter(adapter);

        adapter.setOnHistoryClickListener(new HistoryListAdapter.HistoryClickListener() {
            @Override
            public void onHistoryClick(View view, OfficialSearchDto history) {
                if (view.getId() == R.id.btnSave) {
                    // do nothing
                } else if (view.getId() == R.id.btnSaved) {
                    deleteSavedSearch(history);
                } else {
                    Intent intent = new Intent(getActivity(), SearchResultActivity.class);
                    intent.putExtra("DetailSearchActivity$PreQuery",
                            history);
                    startActivity(intent);
                }
            }
        });

        loadOfficialSearches();
    }

    /**
     * Only the local list is reloaded here; the saved list changes only through
     * loadOfficialSearches or deleteSavedSearch.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!savedList) {
            loadLocalHistory();
        }
    }

    /**
     * Asks the server to delete one saved search and removes it from the shown list only when the
     * answer has status "200"; on any failure the list stays as it was.
     */
    public void deleteSavedSearch(final OfficialSearchDto target) {
        final AsyncJsonLoader.Callback callback = new AsyncJsonLoader.Callback() {
            @Override
            public void onStart() {
                progressLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onResult(JSONObject result) {
                progressLayout.setVisibility(View.GONE);
                if (result == null) {
                    Log.w(logTag, "result is null");
                    Toast.makeText(getActivity(), "通信エラーもしくはサーバでエラーが発生しました。",
                            Toast.LENGTH_LONG).show();
                    return;
                }
                Log.d("result", result.toString());
                try {
                    // A missing status key throws JSONException, which is caught below, so the
                    // list is left untouched and no toast appears.
                    if (!"200".equals(result.getString("status"))) {
                        Toast.makeText(getActivity(), result.getString("errorMessage"),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Removal waits for the server's confirmation, so the shown list only loses an
                    // entry the server reports as deleted.
                    histories.remove(target);
                    adapter.notifyDataSetChanged();
                    Toast.makeText(getActivity(), result.getString("successMessage"),
                            Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void cancel() {
                progressLayout.setVisibility(View.GONE);
            }
        };
        new OfficialSearchDeleteTask(callback).start(target, getActivity(), getActivity());
    }

    /**
     * Fetches the saved searches and rebuilds histories from the officialSearchList array of a
     * "200" answer.
     */
    public void loadOfficialSearches() {

        final AsyncJsonLoader.Callback callback = new AsyncJsonLoader.Callback() {
            @Override
            public void onStart() {
                progressLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onResult(JSONObject result) {
                progressLayout.setVisibility(View.GONE);
                if (result == null) {
                    Log.w(logTag, "result is null");
                    Toast.makeText(getActivity(), "通信エラーもしくはサーバでエラーが発生しました。",
                            Toast.LENGTH_LONG).show();
                    return;
                }
                Log.d("result", result.toString());
                try {
                    if (!"200".equals(result.getString("status"))) {
                        Toast.makeText(getActivity(), result.getString("errorMessage"),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Cleared before parsing: if a JSONException stops the loop part-way, the list
                    // keeps only the entries read so far.
                    histories.clear();
                    JSONArray remoteList = result
                            .getJSONArray("officialSearchList");
                    for (int i = 0; i < remoteList.length(); ++i) {
                        JSONObject json = remoteList.getJSONObject(i);
                        OfficialSearchDto search = new OfficialSearchDto();
                        // officialSearchId, seq and deleted are required; a missing one throws
                        // JSONException and ends the loop.
                        search.setOfficialSearchId(json
                                .getString("officialSearchId"));
                        search.setSeq(json.getInt("seq"));
                        search.setDeleted(json.getBoolean("deleted"));
                        // Entries marked deleted are skipped, and each optional field is set only
                        // when its key is present, so an absent one keeps whatever value the new
                        // DTO starts with. Example: [{seq 1, deleted false, kws "a"}, {seq 2,
                        // deleted true}] adds one search with kws "a" and no service set.
                        if (!search.getDeleted()) {
                            if (json.has("service")) {
                                search.setService(json.getString("service"));
                            }
                            if (json.has("kws")) {
                                search.setKws(json.getString("kws"));
                            }
                            if (json.has("pmin")) {
                                search.setPmin(json.getInt("pmin"));
                            }
                            if (json.has("pmax")) {
                                search.setPmax(json.getInt("pmax"));
                            }
                            if (json.has("freeShipping")) {
                                search.setFreeShipping(json
                                        .getInt("freeShipping"));
                            }
                            if (json.has("itemStatuses")) {
                                search.setItemStatuses(json
                                        .getString("itemStatuses"));
                            }
                            if (json.has("salesStatus")) {
                                search.setSalesStatus(json
                                        .getInt("salesStatus"));
                            }
                            histories.add(search);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Outside the try, so the adapter is refreshed even after a parse error; the early
                // returns above skip it and leave the old rows shown.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void cancel() {
                progressLayout.setVisibility(View.GONE);
            }
        };
        new OfficialSearchListTask(callback).start(getActivity(), getActivity());
    }

    /**
     * Sends a local history entry to the server to be saved. The local list is not changed. On
     * status "200" the hosting activity, which must be a SearchTopActivity, is asked to refresh
     * its saved searches.
     */
    public void saveSearch(final OfficialSearchDto target) {
        AsyncJsonLoader.Callback callback = new AsyncJsonLoader.Callback() {
            @Override
            public void onStart() {
                progressLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onResult(JSONObject result) {
                progressLayout.setVisibility(View.GONE);
                if (result == null) {
                    Log.w(logTag, "result is null");
                    Toast.makeText(getActivity(), "通信エラーもしくはサーバでエラーが発生しました。",
                            Toast.LENGTH_LONG).show();
                    return;
                }
                Log.d("result", result.toString());
                try {
                    if (!"200".equals(result.getString("status"))) {
                        Toast.makeText(getActivity(), result.getString("errorMessage"),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    ((SearchTopActivity) getActivity()).refreshSavedSearches();
                    Toast.makeText(getActivity(), result.getString("successMessage"),
                            Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void cancel() {
                progressLayout.setVisibility(View.GONE);
            }

        };
        new OfficialSearchSaveTask(callback).start(target, getActivity(), getActivity());
    }

    /**
     * Reads the mode and finds the overlay before calling a setup method, because the adapter is
     * built with savedList and the setup method starts loading at once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_tab_contents,
                container, false);
        EmptyRecyclerView recyclerView = (EmptyRecyclerView) view.findViewById(R.id.recyclerView);
        // Looked up through getActivity() rather than in the inflated view, so the progress overlay is
        // outside this fragment's layout.
        progressLayout = getActivity().findViewById(R.id.layoutProgress);
        savedList = getArguments().getBoolean(
                "SearchTabContentsFragment$IsSavedList");
        if (savedList) {
            setupSavedHistory(recyclerView);
            // Each mode has its own empty view in the shared layout.
            recyclerView.setEmptyView(view.findViewById(R.id.emptyViewSavedHistory));
        } else {
            setupLocalHistory(recyclerView);
            recyclerView.setEmptyView(view.findViewById(R.id.emptyViewLocalHistory));
        }

        return view;
    }
}
