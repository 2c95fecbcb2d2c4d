/*
 * Asks for a page number in a dialog and, on OK with a digits-only entry, passes it to the
 * listener as a long; cancel or any other input passes nothing on.
 */
package net.lanvevio.fmw.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import net.lanvevio.fmw.R;
import net.lanvevio.fmw.listener.OnItemSelectedListener;

public class PageJumpDialogFragment extends DialogFragment {
    /**
     * Must be set through setListener before OK is pressed; the OK handler calls it directly.
     */
    private OnItemSelectedListener listener = null;
    private EditText pageInput;
    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View inflated = getActivity().getLayoutInflater().inflate(R.layout.layout_dialog_timeline_jump, null, false);
        this.pageInput = inflated.findViewById(R.id.editTextNumber);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("ページ移動");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String selected = pageInput.getText().toString();
                // isDigits accepts only the characters 0 to 9, so "12" becomes 12L while "-3" or
                // "1.5" are dropped without a message.
                if (!TextUtils.isEmpty(selected) && org.apache.commons.lang3.math.NumberUtils.isDigits(selected)) {
                    PageJumpDialogFragment.this.listener.onItemSelected(Long.parseLong(selected));
                }
            }
        });
        // With a null listener this button only closes the dialog.
        builder.setNegativeButton("キャンセル", null);

        builder.setView(inflated);

        return builder.create();
    }
}
