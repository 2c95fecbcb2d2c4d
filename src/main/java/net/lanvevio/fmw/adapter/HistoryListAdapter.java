/*
 * Shows search history entries in a RecyclerView, with each row bound by HistoryViewHolder. The
 * showSaved flag picks between two sets of buttons. Every tap on a row or its buttons goes to one
 * HistoryClickListener along with the tapped view, so the listener tells the actions apart by view
 * id. The listener must be set through setOnHistoryClickListener before any tap.
 */
package net.lanvevio.fmw.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.lanvevio.fmw.R;
import net.lanvevio.fmw.dto.OfficialSearchDto;

public class HistoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<OfficialSearchDto> items;

    private HistoryClickListener clickListener;

    /**
     * True shows only the saved button; false shows the save and delete buttons. The same choice
     * applies to every row.
     */
    private boolean showSaved;

    public interface HistoryClickListener {
        void onHistoryClick(View view, OfficialSearchDto itemDto);
    }

    public HistoryListAdapter(List<OfficialSearchDto> items, boolean showSaved) {
        this.showSaved = showSaved;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return items == null
                ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HistoryViewHolder viewHolder = (HistoryViewHolder) holder;
        viewHolder.bind(items.get(position));
        // Both branches set all three buttons, because a recycled row would otherwise keep the
        // previous row's button state.
        if (showSaved) {
            viewHolder.itemView.findViewById(R.id.btnSave).setVisibility(View.GONE);
            viewHolder.itemView.findViewById(R.id.btnSaved).setVisibility(View.VISIBLE);
            viewHolder.itemView.findViewById(R.id.btnDelete).setVisibility(View.GONE);
        } else {
            viewHolder.itemView.findViewById(R.id.btnSave).setVisibility(View.VISIBLE);
            viewHolder.itemView.findViewById(R.id.btnSaved).setVisibility(View.GONE);
            viewHolder.itemView.findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
        }
        // Listeners are rebuilt on each bind and look up the item by getAdapterPosition at tap
        // time, so a row that has moved since binding still reports its current item.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onHistoryClick(view, items.get(viewHolder.getAdapterPosition()));
            }
        });

        viewHolder.itemView.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OfficialSearchDto item = items.get(viewHolder.getAdapterPosition());

                clickListener.onHistoryClick(view, item);
            }
        });

        viewHolder.itemView.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OfficialSearchDto item = items.get(viewHolder.getAdapterPosition());

                clickListener.onHistoryClick(view, item);
            }
        });

        viewHolder.itemView.findViewById(R.id.btnSaved).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OfficialSearchDto item = items.get(viewHolder.getAdapterPosition());

                clickListener.onHistoryClick(view, item);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_item_history_search, parent, false);

        // Child views are looked up once here rather than on every bind.
        return HistoryViewHolder.fromView(v);
    }

    public void setOnHistoryClickListener(HistoryClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
