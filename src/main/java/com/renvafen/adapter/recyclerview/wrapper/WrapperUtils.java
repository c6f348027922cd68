/*
 * When a wrapper is attached, forwards the attach to the inner adapter. For a GridLayoutManager it
 * then wraps the span lookup: positions the wrapper calls full span take the whole row, and the
 * rest keep the previous lookup's size.
 */
package com.renvafen.adapter.recyclerview.wrapper;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Makes a wrapper's own rows (header, empty view, footer) span the whole width of a grid.
 */
class WrapperUtils {

    interface FullSpan {
        boolean isFullSpan(int position);
    }

    static void onAttachedToRecyclerView(RecyclerView.Adapter inner, RecyclerView recyclerView, final FullSpan fullSpan) {
        inner.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layoutManager;
            // Captured before being replaced, so nested wrappers chain, each falling back to the
            // lookup installed before it.
            final GridLayoutManager.SpanSizeLookup old = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return fullSpan.isFullSpan(position) ? grid.getSpanCount() : old.getSpanSize(position);
                }
            });
        }
    }
}
