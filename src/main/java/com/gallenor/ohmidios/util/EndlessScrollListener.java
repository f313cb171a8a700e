package com.gallenor.ohmidios.util;

import android.widget.AbsListView;

/**
 * Asks for the next page, once per page, when the list is scrolled near its end.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
    private static final int VISIBLE_THRESHOLD = 2;
    private int page = 1;
    private int requestedAtCount;

    public void reset() {
        page = 1;
        requestedAtCount = 0;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount > requestedAtCount
                && firstVisibleItem + visibleItemCount + VISIBLE_THRESHOLD >= totalItemCount) {
            requestedAtCount = totalItemCount;
            page++;
            onLoadMore(page, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
