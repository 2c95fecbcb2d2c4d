/*
 * Binds one search history entry to a row. It builds a one-line title from the entry's conditions
 * and hides the save button when the entry already has an official search id.
 */
package net.lanvevio.fmw.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.lanvevio.fmw.R;
import net.lanvevio.fmw.dto.OfficialSearchDto;

public class HistoryViewHolder extends RecyclerView.ViewHolder {

    private final TextView titleView;
    private final ImageButton saveButton;

    public HistoryViewHolder(View itemView, TextView titleView, ImageButton saveButton) {
        super(itemView);
        this.titleView = titleView;
        this.saveButton = saveButton;
    }

    public static HistoryViewHolder fromView(View v) {
        TextView titleView = (TextView) v.findViewById(R.id.textTitle);
        ImageButton saveButton = (ImageButton) v.findViewById(R.id.btnSave);
        return new HistoryViewHolder(v, titleView, saveButton);
    }

    public void bind(OfficialSearchDto item) {

        // Parts are added in a fixed order: keywords, minimum price, maximum price, free shipping,
        // then sold out. Each part is followed by a space and null fields are skipped, so an entry
        // with no conditions gets an empty title.
        String title = "";

        if (item.getKws() != null) {
            title += item.getKws() + " ";
        }
        if (item.getPmin() != null) {
            title += "\uffe5" + item.getPmin() + "\u301c "   ;
        }
        if (item.getPmax() != null) {
            title += "\uffe5" + item.getPmax() + " ";
        }
        // Only the value 1 adds these flags; null or any other value adds nothing.
        if (item.getFreeShipping() != null &&  item.getFreeShipping() == 1) {
            title += "送料無料 ";
        }
        if (item.getSalesStatus() != null &&  item.getSalesStatus() == 1) {
            title += "売り切れ ";
        }

        titleView.setText(title);

        if (item.getOfficialSearchId() != null) {
            saveButton.setVisibility(View.GONE);
        }
    }
}
