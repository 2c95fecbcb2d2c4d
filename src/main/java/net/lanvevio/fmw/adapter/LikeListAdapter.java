/*
 * Lists liked items in LikeViewHolder rows. A tap on a row is passed, with the tapped item, to one
 * LikeClickListener, which must be set before any tap.
 */
package net.lanvevio.fmw.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.lanvevio.fmw.R;
import net.lanvevio.fmw.dto.LikeDto;

public class LikeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private List<LikeDto> items;

    private LikeClickListener clickListener;

    public interface LikeClickListener {
        void onLikeClick(View view, LikeDto itemDto);
    }

    public LikeListAdapter(List<LikeDto> items) {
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
        LikeViewHolder viewHolder = (LikeViewHolder) holder;
        viewHolder.bind(items.get(position));
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item is found by its adapter position at tap time, not at bind time, so it
                // stays correct after the list shifts.
                LikeDto item = items.get(viewHolder.getAdapterPosition());

                clickListener.onLikeClick(view, item);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_item_like_list, parent, false);

        // Child views are looked up once for each created row.
        return LikeViewHolder.fromView(v);
    }

    public void setOnLikeClickListener(LikeClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
