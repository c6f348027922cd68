/*
 * Wraps another adapter and, when an empty layout has been set and the inner adapter reports zero
 * rows, shows that single layout instead; otherwise calls pass through with the same positions and
 * view types. isEmpty is recomputed on every call, so the switch follows the inner count without
 * extra state.
 */
package com.renvafen.adapter.recyclerview.wrapper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvafen.adapter.recyclerview.base.ViewHolder;

/**
 * Shows the empty layout as the only row while the wrapped adapter has no rows.
 */
@SuppressWarnings("unchecked")
public class EmptyWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Placed near Integer.MAX_VALUE so it does not clash with small inner view types, such as
     * BaseRecyclerAdapter's delegate indices.
     */
    private static final int ITEM_TYPE_EMPTY = Integer.MAX_VALUE - 1;
    private final Context mContext;
    private final RecyclerView.Adapter mInnerAdapter;
    /**
     * 0 means no empty layout, which keeps the wrapper transparent even with zero inner rows.
     */
    private int mEmptyLayoutId;

    public EmptyWrapper(Context context, RecyclerView.Adapter adapter) {
        mContext = context;
        mInnerAdapter = adapter;
    }

    public void setEmptyView(int layoutId) {
        mEmptyLayoutId = layoutId;
    }

    /**
     * Hook for subclasses to fill the empty view; it gets the inflated root each time the row is
     * bound.
     */
    public void onBindEmptyView(View emptyView) {
    }

    private boolean isEmpty() {
        // E.g. with a layout set and inner count 0, getItemCount is 1 and position 0 is
        // ITEM_TYPE_EMPTY; with inner count 3 there are 3 rows of the inner types.
        return mEmptyLayoutId != 0 && mInnerAdapter.getItemCount() == 0;
    }

    @Override
    public int getItemViewType(int position) {
        return isEmpty() ? ITEM_TYPE_EMPTY : mInnerAdapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_EMPTY) {
            // Wrapped in the library's ViewHolder only to give RecyclerView a holder;
            // onBindEmptyView works on its item view.
            return new ViewHolder(mContext, LayoutInflater.from(mContext).inflate(mEmptyLayoutId, parent, false));
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isEmpty()) {
            onBindEmptyView(holder.itemView);
        } else {
            mInnerAdapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return isEmpty() ? 1 : mInnerAdapter.getItemCount();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        WrapperUtils.onAttachedToRecyclerView(mInnerAdapter, recyclerView, new WrapperUtils.FullSpan() {
            @Override
            public boolean isFullSpan(int position) {
                // Ignores the position: while empty the one row spans the grid, otherwise every
                // position keeps the grid's previous span size.
                return isEmpty();
            }
        });
    }
}
