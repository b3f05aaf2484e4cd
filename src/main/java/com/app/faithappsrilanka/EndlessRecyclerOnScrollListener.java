package com.app.faithappsrilanka;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore when the list is scrolled within visibleThreshold items of its end, once per
 * load.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    public static String TAG = "EndlessRecyclerOnScrollListener";

    private int previousTotal = 0; // The total number of items in the dataset after the last load
    private boolean loading = true; // True if we are still waiting for the last set of data to load.
    private int visibleThreshold = 5; // The minimum amount of items to have below your current scroll position before loading more.
    int firstVisibleItem, visibleItemCount, totalItemCount;

    private int current_page = 1;

    private androidx.recyclerview.widget.LinearLayoutManager mLinearLayoutManager;

    public EndlessRecyclerOnScrollListener(androidx.recyclerview.widget.LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = mLinearLayoutManager.getItemCount();
        firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
        // A load counts as finished only when the item count grows; if a load adds nothing,
        // loading stays true and no further pages are requested.
        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }
        // E.g. 20 items, 6 visible, first visible 9: 14 <= 14, so page 2 is requested.
        if (!loading && (totalItemCount - visibleItemCount)
                <= (firstVisibleItem + visibleThreshold)) {
            // End has been reached
            current_page++;

            onLoadMore(current_page);
            // Blocks repeated requests until the adapter reports more items.
            loading = true;
        }
    }

    public abstract void onLoadMore(int current_page);
}
