package net.lanvevio.fmw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyRecyclerView extends RecyclerView {

    private static String TAG = "EmptyRecyclerView";

    private View emptyView;

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Re-evaluates the empty state whenever the adapter's data changes
    final AdapterDataObserver emptyObserver = new AdapterDataObserver() {

        // Full data-set changes reach onChanged; added and removed ranges can also make the list
        // empty or non-empty.
        @Override
        public void onChanged() {
            super.onChanged();
            updateEmptyState();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyState();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyState();
        }
    };

    private void updateEmptyState() {
        boolean isNull = getAdapter() == null;

        int itemCount = isNull ? 0 : getAdapter().getItemCount();

        Log.d(TAG, "isNull:" + isNull + ", itemCount:" + itemCount);
        // Without an empty view, this view's visibility is never changed. A missing adapter counts
        // as zero items, so the empty view shows and the list hides.
        if (emptyView != null) {
            emptyView.setVisibility(getAdapter() == null || getAdapter().getItemCount() == 0 ? View.VISIBLE : View.GONE);
            setVisibility(getAdapter() == null || getAdapter().getItemCount() == 0 ? View.GONE : View.VISIBLE);
        }

    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter oldAdapter = getAdapter();
        super.setAdapter(adapter);
        // The old adapter stops notifying this view, and the new adapter's items decide the
        // empty state at once.
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(emptyObserver);
        }

        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        updateEmptyState();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        // Applies the current state at once rather than waiting for the next data change.
        updateEmptyState();
    }
}
