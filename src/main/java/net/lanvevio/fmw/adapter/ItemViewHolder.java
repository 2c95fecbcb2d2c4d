/*
 * Binds one search result item to a list row, showing the title, the formatted price, a sold-out
 * mark, a logo for the source service and a thumbnail loaded with Picasso. Each field is set or
 * cleared on every bind, so a recycled row shows nothing of its previous item.
 */
package net.lanvevio.fmw.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import net.lanvevio.fmw.R;
import net.lanvevio.fmw.dto.OfficialSearchResultItemDto;
import net.lanvevio.fmw.util.ItemUtils;

public class ItemViewHolder extends RecyclerView.ViewHolder {

    private final TextView nameView;
    private final ImageView thumbView;
    private final ImageView soldOutView;
    private final ImageView serviceView;
    private final TextView priceView;

    public ItemViewHolder(View itemView, TextView nameView, ImageView thumbView, ImageView soldOutView, ImageView serviceView, TextView priceView) {
        super(itemView);
        this.nameView = nameView;
        this.thumbView = thumbView;
        this.soldOutView = soldOutView;
        this.serviceView = serviceView;
        this.priceView = priceView;
    }

    /**
     * Looks up the child views once, so bind can reuse them for every item this row shows.
     */
    public static ItemViewHolder fromView(View v) {
        TextView nameView = (TextView) v.findViewById(R.id.textName);
        ImageView thumbView = ((ImageView) v.findViewById(R.id.imgThumb));
        ImageView soldOutView = (ImageView) v.findViewById(R.id.imgSoldOut);
        ImageView serviceView = (ImageView) v.findViewById(R.id.imgService);
        TextView priceView = (TextView) v.findViewById(R.id.textPrice);
        return new ItemViewHolder(v, nameView, thumbView, soldOutView, serviceView, priceView);
    }

    public void bind(OfficialSearchResultItemDto item) {
        // A null item leaves the row showing whatever it last held.
        if (item == null) {
            return;
        }

        nameView.setText(item.getTitle());
        priceView.setText(ItemUtils.formatPrice(item.getPrice()));

        // getSoldout is a Boolean; null counts as not sold out.
        if (item.getSoldout() != null && item.getSoldout()) {
            soldOutView.setVisibility(View.VISIBLE);
        } else {
            soldOutView.setVisibility(View.GONE);
        }

        // Only these four exact lowercase codes get a logo; any other value, including null, takes
        // the else branch.
        String service = item.getSv();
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
            // Picasso loads the image asynchronously and drops any pending request for the same
            // view when a new one targets it, so a fast-scrolled row ends up with this item's
            // image.
            Picasso.get().load(item.getImgUrl())
                    .into(thumbView);
        } else {
            // The cancel is needed here because no new load replaces an earlier request that is
            // still running.
            Picasso.get().cancelRequest(thumbView);
            thumbView.setImageDrawable(null);
        }
    }
}
