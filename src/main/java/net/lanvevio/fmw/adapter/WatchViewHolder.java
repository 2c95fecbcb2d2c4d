package net.lanvevio.fmw.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.lanvevio.fmw.R;
import net.lanvevio.fmw.dto.UserSettingsDto;

/**
 * Holds the views of one alert row. Only nameView and switchView are used in bind; the adapter
 * finds the buttons itself through findViewById.
 */
public class WatchViewHolder extends RecyclerView.ViewHolder {

    private final TextView nameView;
    private final Switch switchView;
    private final ImageButton deleteButton;
    private final ImageButton editButton;

    public WatchViewHolder(View itemView, TextView nameView, Switch switchView,ImageButton deleteButton, ImageButton editButton) {
        super(itemView);
        this.nameView = nameView;
        this.switchView = switchView;
        this.deleteButton = deleteButton;
        this.editButton = editButton;
    }

    public static WatchViewHolder fromView(View v) {
        TextView nameView = ((TextView) v.findViewById(R.id.textName));
        Switch switchView = ((Switch) v.findViewById(R.id.toggleBtnSwitchAll));
        ImageButton deleteButton = ((ImageButton) v.findViewById(R.id.buttonDeleteWatch));
        ImageButton editButton = ((ImageButton) v.findViewById(R.id.buttonEdit));
        return new WatchViewHolder(v, nameView, switchView, deleteButton, editButton);
    }

    /**
     * A null item leaves the row unchanged. An empty name and a null switchAll flag show as an empty
     * name and a switch that is off, so a recycled row keeps nothing of the previous item.
     */
    public void bind(UserSettingsDto item) {
        if (item == null) {
            return;
        }

        if (!TextUtils.isEmpty(item.getName())) {
            nameView.setText(item.getName());
        } else {
            nameView.setText("");
        }

        // setChecked takes a primitive boolean, so a null flag would throw on unboxing without
        // this check.
        if (item.getSwitchAll()!=null) {
            switchView.setChecked(item.getSwitchAll());
        } else {
            switchView.setChecked(false);
        }
    }
}
