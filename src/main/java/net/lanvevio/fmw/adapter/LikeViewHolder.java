/*
 * Binds one liked item to a row using the same views and layout ids as ItemViewHolder. It reads
 * the sold-out state from a numeric sales status and the source from getService. Each field is set
 * or cleared on every bind, so a recycled row keeps nothing of its last item.
 */
package net.lanvevio.fmw.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import net.lanvevio.fmw.R;
import net.lanvevio.fmw.dto.LikeDto;
import net.lanvevio.fmw.util.ItemUtils;

public class LikeViewHolder extends RecyclerView.ViewHolder {
    private final TextView nameView;
    private final ImageView thumbView;
    private final ImageView soldOutView;
    private final ImageView serviceView;
    private final TextView priceView;

    public LikeViewHolder(View itemView, TextView nameView, ImageView thumbView, ImageView soldOutView, ImageView serviceView, TextView priceView) {
        super(itemView);
        this.nameView = nameView;
        this.thumbView = thumbView;
        this.soldOutView = soldOutView;
        this.serviceView = serviceView;
        this.priceView = priceView;
    }

    /**
     * Finds the child views once, so bind only has to assign values.
     */
    public static LikeViewHolder fromView(View v) {
        TextView nameView = (TextView) v.findViewById(R.id.textName);
        ImageView thumbView = ((ImageView) v.findViewById(R.id.imgThumb));
        ImageView soldOutView = (ImageView) v.findViewById(R.id.imgSoldOut);
        ImageView serviceView = (ImageView) v.findViewById(R.id.imgService);
        TextView priceView = (TextView) v.findViewById(R.id.textPrice);
        return new LikeViewHolder(v, nameView, thumbView, soldOutView, serviceView, priceView);
    }

    public void bind(LikeDto item) {
        // A null item leaves the row as it was.
        if (item == null) {
            return;
        }

        nameView.setText(item.getTitle());
        priceView.setText(ItemUtils.formatPrice(item.getPrice()));

        // Only status 2 marks the item sold out; null or any other value hides the mark, so status
        // 1, for example, shows no mark.
        if (item.getSalesStatus() != null && item.getSalesStatus() == 2) {
            soldOutView.setVisibility(View.VISIBLE);
        } else {
            soldOutView.setVisibility(View.GONE);
        }

        // The four exact lowercase codes map to logos; anything else, null included, clears the
        // logo below.
        String service = item.getService();
        if ("mercari".equals(service)) {
            serviceView.setImageResource(R.drawable.mercari);
        } else if ("fril".equals(service)) {
            serviceView.setImageResource(R.drawable.rakuma);
        } else if ("otamart".equals(service)) {
            serviceView.setImageResource(R.drawable.otamart);
        } else if ("yauc".equals(service)) {
            serviceView.setImageResource(R.drawable.yahoo_auction_logo_300x300);
        } else {
            // A recycled row must not keep the previous item's logo.
            serviceView.setImageDrawable(null);
        }

        // A null or empty URL skips the image load and clears the previous item's picture.
        if (!TextUtils.isEmpty(item.getImgUrl())) {
            // The load is asynchronous; Picasso replaces any earlier pending request for the same
            // view.
            Picasso.get().load(item.getImgUrl())
                    .into(thumbView);
        } else {
            // Cancelling stops an older request from later filling this row with another item's
            // picture.
            Picasso.get().cancelRequest(thumbView);
            thumbView.setImageDrawable(null);
        }
    }
}
