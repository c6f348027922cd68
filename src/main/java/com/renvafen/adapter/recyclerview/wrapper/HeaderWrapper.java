/*
 * Places caller-made header views ahead of an inner adapter's rows. Positions below the header
 * count are headers, each with its own view type so RecyclerView never swaps two header views. The
 * remaining positions are shifted down by the header count before the inner adapter sees them. The
 * count is read on every call, so headers added after display appear once the caller notifies.
 */
package com.renvafen.adapter.recyclerview.wrapper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.renvafen.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts the added header views before the wrapped adapter's rows, which are bound at position - header count.
 */
@SuppressWarnings("unchecked")
public class HeaderWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Header i gets type 100000 + i; inner view types must stay outside that range, or
     * onCreateViewHolder would hand them a header.
     */
    private static final int ITEM_TYPE_HEADER = 100000;
    private final Context mContext;
    private final RecyclerView.Adapter mInnerAdapter;
    private final List<View> mHeaderViews = new ArrayList<>();

    public HeaderWrapper(Context context, RecyclerView.Adapter adapter) {
        mContext = context;
        mInnerAdapter = adapter;
    }

    public void addHeaderView(View view) {
        mHeaderViews.add(view);
    }

    private boolean isHeader(int position) {
        return position < mHeaderViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            // E.g. with two headers, positions 0 and 1 get types 100000 and 100001, and position 2
            // asks the inner adapter about its row 0.
            return ITEM_TYPE_HEADER + position;
        }
        return mInnerAdapter.getItemViewType(position - mHeaderViews.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int index = viewType - ITEM_TYPE_HEADER;
        if (index >= 0 && index < mHeaderViews.size()) {
            // The header view itself becomes the holder's item view, so it is not inflated and
            // must not already have a parent.
            return new ViewHolder(mContext, mHeaderViews.get(index));
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header rows need no binding; their content is whatever the caller put in the view.
        if (!isHeader(position)) {
            mInnerAdapter.onBindViewHolder(holder, position - mHeaderViews.size());
        }
    }

    @Override
    public int getItemCount() {
        return mHeaderViews.size() + mInnerAdapter.getItemCount();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        WrapperUtils.onAttachedToRecyclerView(mInnerAdapter, recyclerView, new WrapperUtils.FullSpan() {
            @Override
            public boolean isFullSpan(int position) {
                return isHeader(position);
            }
        });
    }
}
