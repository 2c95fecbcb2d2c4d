/*
 * Builds a platform AlertDialog whose title and message are stored in the fragment's arguments by
 * newInstance and read back in onCreateDialog. The caller must call setListener before the dialog
 * is shown, since the OK handler calls the listener directly.
 */
package net.lanvevio.fmw.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import net.lanvevio.fmw.listener.OnCompleteListener;

/**
 * Asks the user to confirm. OK calls the listener's onComplete; cancel does nothing.
 */
public class ConfirmDialogFragment extends DialogFragment {
    private OnCompleteListener listener = null;

    public static ConfirmDialogFragment newInstance(String title, String message) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        Bundle bundle = new Bundle();
        // Title and message go in the arguments Bundle rather than fields, so onCreateDialog can
        // read them back, even when the fragment is rebuilt from saved state.
        bundle.putString("ConfirmDialogFragment$Title", title);
        bundle.putString("ConfirmDialogFragment$Message", message);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getArguments().getString("ConfirmDialogFragment$Title"));
        builder.setMessage(getArguments().getString("ConfirmDialogFragment$Message"));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener set through setListener runs here; AlertListFragment sets one that
                // deletes the chosen alert.
                ConfirmDialogFragment.this.listener.onComplete();
            }
        });
        // A null listener on the negative button lets it just close the dialog.
        builder.setNegativeButton("キャンセル", null);
        return builder.create();
    }
}
