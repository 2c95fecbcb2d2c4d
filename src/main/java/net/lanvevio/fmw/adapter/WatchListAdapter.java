/*
 * Lists the user's alerts in WatchViewHolder rows and filters them by name through the Filterable
 * contract. The full list stays in items. filteredItems starts null and, once a filter result is
 * published, holds the list actually shown; the item count and binding both read filteredItems
 * when it is set and items otherwise. Taps on a row's switch, delete, edit and history buttons all
 * go to one WatchClickListener with the tapped view, and that listener must be set before any tap.
 */
package net.lanvevio.fmw.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.lanvevio.fmw.R;
import net.lanvevio.fmw.dto.UserSettingsDto;

public class WatchListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private List<UserSettingsDto> items;

    /**
     * Null until the first filter result is published. From then on it decides what the list
     * shows, even when it is the same object as items.
     */
    private List<UserSettingsDto> filteredItems;

    private WatchClickListener clickListener;

    public interface WatchClickListener {
        void onWatchClick(View view, UserSettingsDto userSettingsDto);
    }

    public WatchListAdapter(List<UserSettingsDto> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // For example, with five alerts and a filter that matched two, this returns 2; before any
        // filter it returns 5, and a null list with no filter gives 0.
        return (filteredItems != null ? filteredItems : items) == null ? 0 : (filteredItems != null ? filteredItems : items).size();
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String strSearch = constraint.toString();
                // This runs on a worker thread, so the result is only handed over here;
                // publishResults shows it on the main thread. An empty constraint shows
                // everything by handing over the same list object as items.
                List<UserSettingsDto> filtered;
                if (strSearch.isEmpty()) {
                    filtered = items;
                } else {
                    List<UserSettingsDto> filteredList = new ArrayList<>();
                    for (UserSettingsDto item : items) {
                        // Case-insensitive substring match on the alert name; for
                        // example, "cam" matches "My Camera".
                        if (item.getName().toLowerCase().contains(strSearch.toLowerCase())) {
                            filteredList.add(item);
                        }
                    }
                    filtered = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the main thread after performFiltering; the full rebind is needed
                // because the shown list was replaced as a whole.
                filteredItems = (ArrayList<UserSettingsDto>) filterResults.values;
                notifyDataSetChanged();
            }
        };
        return filter;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The click listeners below hold on to this list; each published filter result triggers a
        // full rebind, so the list they hold matches what is shown.
        List<UserSettingsDto> list = (filteredItems != null ? filteredItems : items);
        WatchViewHolder viewHolder = (WatchViewHolder) holder;
        viewHolder.bind(list.get(position));
        // All four controls send their own view to the same listener, which tells the actions
        // apart by view id; the item is looked up by adapter position at tap time.
        viewHolder.itemView.findViewById(R.id.toggleBtnSwitchAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserSettingsDto item = list.get(viewHolder.getAdapterPosition());

                clickListener.onWatchClick(view, item);
            }
        });

        viewHolder.itemView.findViewById(R.id.buttonDeleteWatch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserSettingsDto item = list.get(viewHolder.getAdapterPosition());

                clickListener.onWatchClick(view, item);
            }
        });

        viewHolder.itemView.findViewById(R.id.buttonEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserSettingsDto item = list.get(viewHolder.getAdapterPosition());

                clickListener.onWatchClick(view, item);
            }
        });

        viewHolder.itemView.findViewById(R.id.buttonAlertHist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserSettingsDto item = list.get(viewHolder.getAdapterPosition());

                clickListener.onWatchClick(view, item);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_item_alert_list, parent, false);

        // Child views are found once for each created row.
        return WatchViewHolder.fromView(v);
    }

    public void setOnWatchClickListener(WatchClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
