/*
 * Fetches the user's liked items with LikeListLoader and shows them in a RecyclerView. The adapter
 * is bound to the likes list before the request starts, and the callback appends parsed entries to
 * that same list and then tells the adapter to refresh, so the adapter and the callback must share
 * one list object. A tap turns the LikeDto back into an OfficialSearchResultItemDto and hands it
 * to OfficialItemActivity. One request is started each time the view is created.
 */
package net.lanvevio.fmw.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.lanvevio.fmw.OfficialItemActivity;
import net.lanvevio.fmw.R;
import net.lanvevio.fmw.adapter.LikeListAdapter;
import net.lanvevio.fmw.api.AsyncJsonLoader;
import net.lanvevio.fmw.api.LikeListLoader;
import net.lanvevio.fmw.dto.LikeDto;
import net.lanvevio.fmw.dto.OfficialSearchResultItemDto;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the liked items once, when the view is created. Tapping one opens it in
 * OfficialItemActivity.
 */
public class LikeListFragment extends Fragment {

    /**
     * Shared with the adapter; the callback appends into it, so replacing it without making a new
     * adapter would leave the screen showing the old list.
     */
    private List<LikeDto> likes;
    private LikeListAdapter adapter;

    public static LikeListFragment newInstance() {
        return new LikeListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_like_list, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewLikeList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // A fresh list each time the view is created, so a recreated view starts empty before its
        // own load.
        likes = new ArrayList<>();
        adapter = new LikeListAdapter(likes);
        recyclerView.setAdapter(adapter);

        adapter.setOnLikeClickListener(new LikeListAdapter.LikeClickListener() {
            @Override
            public void onLikeClick(View v, LikeDto like) {
                // The reverse of the LikeDto OfficialItemActivity saves: itemid is the item's iid,
                // and stands for the item id the marketplace link is built from too.
                OfficialSearchResultItemDto item = new OfficialSearchResultItemDto();
                item.setIid(like.getItemid());
                item.setItemid(like.getItemid());
                item.setSv(like.getService());
                item.setTitle(like.getTitle());
                item.setImgUrl(like.getImgUrl());
                item.setPrice(like.getPrice());
                // Only a salesStatus of 2 marks the item sold out; null or any other value leaves
                // it on sale. The null check comes first because comparing an Integer with 2
                // unboxes it.
                item.setSoldout(like.getSalesStatus() != null && like.getSalesStatus() == 2);
                Intent intent = new Intent(getActivity(), OfficialItemActivity.class);
                intent.putExtra("SearchTabContentsFragment$Item", item);
                startActivity(intent);
            }
        });

        loadLikes();
        return view;
    }

    private void loadLikes() {
        // onStart, onProgress and cancel do nothing here, because this list shows no progress
        // indicator.
        AsyncJsonLoader.Callback callback = new AsyncJsonLoader.Callback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onResult(JSONObject result) {
                // A null result means the request failed: the user gets a long toast and the list
                // stays as it was.
                if (result == null) {
                    Log.w("LikeListFragment", "result is null");
                    Toast.makeText(getActivity(), "通信エラーもしくはサーバでエラーが発生しました。",
                            Toast.LENGTH_LONG).show();
                    return;
                }
                Log.d("result", result.toString());
                try {
                    // A status other than "200" toasts the server's errorMessage and adds nothing;
                    // a missing status key throws and is caught below.
                    if (!"200".equals(result.getString("status"))) {
                        Toast.makeText(getActivity(), result.getString("errorMessage"),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Every field is required: getString and getInt throw on a missing key, which
                    // stops the loop at that entry, keeping the entries added before it. price and
                    // salesStatus must be convertible to int.
                    JSONArray list = result.getJSONArray("likeList");
                    for (int i = 0; i < list.length(); ++i) {
                        JSONObject json = list.getJSONObject(i);
                        LikeDto like = new LikeDto();
                        like.setService(json.getString("service"));
                        like.setItemid(json.getString("itemid"));
                        like.setTitle(json.getString("title"));
                        like.setImgUrl(json.getString("imgUrl"));
                        like.setPrice(json.getInt("price"));
                        like.setSalesStatus(json.getInt("salesStatus"));
                        likes.add(like);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Outside the try, so likes parsed before a JSONException still appear.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void cancel() {
            }
        };
        // Started last, after the list, adapter and callback exist, so a result always has
        // somewhere to go.
        new LikeListLoader(callback).start(getActivity(), getActivity());
    }
}
