/*
 * Adds one footer row after an inner adapter's rows, with a layout chosen by the load state the
 * caller sets. The footer's view type is 200000 plus the state, so a state change yields a holder
 * from the matching layout; setLoadMoreState notifies the whole list to make that happen. Binding
 * the footer in state 0 calls the listener, which is how reaching the end of the list asks for the
 * next page. The caller then reports back through setLoadMoreState.
 */
package com.renvafen.adapter.recyclerview.wrapper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.renvafen.adapter.recyclerview.base.ViewHolder;

/**
 * Appends one footer after the wrapped rows: state 0 the load-more view (binding it asks for the next page),
 * 1 the no-more view, 2 the load-failed view.
 */
@SuppressWarnings("unchecked")
public class LoadMoreWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int ITEM_TYPE_FOOTER = 200000;
    private final Context mContext;
    private final RecyclerView.Adapter mInnerAdapter;
    /**
     * Layout per state, set by the three chained setters; a slot never set holds 0.
     */
    private final int[] mFooterLayoutIds = new int[3];
    /**
     * Starts at 0, so a new wrapper shows the load-more footer; values outside 0..2 send the
     * footer's type to the inner adapter's onCreateViewHolder instead.
     */
    private int mState;
    private OnLoadMoreListener mOnLoadMoreListener;

    public LoadMoreWrapper(Context context, RecyclerView.Adapter adapter) {
        mContext = context;
        mInnerAdapter = adapter;
    }

    public LoadMoreWrapper setLoadMoreView(int layoutId) {
        mFooterLayoutIds[0] = layoutId;
        return this;
    }

    public LoadMoreWrapper setNoMoreView(int layoutId) {
        mFooterLayoutIds[1] = layoutId;
        return this;
    }

    public LoadMoreWrapper setLoadFailedView(int layoutId) {
        mFooterLayoutIds[2] = layoutId;
        return this;
    }

    public LoadMoreWrapper setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
        return this;
    }

    public void setLoadMoreState(int state) {
        mState = state;
        notifyDataSetChanged();
    }

    private boolean isFooter(int position) {
        // The footer is the position just past the last inner row: with 5 inner rows it is
        // position 5, and with none it is position 0.
        return position == mInnerAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // E.g. with state 2 the footer type is 200002, which onCreateViewHolder turns back into
        // index 2.
        return isFooter(position) ? ITEM_TYPE_FOOTER + mState : mInnerAdapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int state = viewType - ITEM_TYPE_FOOTER;
        if (state >= 0 && state < mFooterLayoutIds.length) {
            return new ViewHolder(mContext, LayoutInflater.from(mContext).inflate(mFooterLayoutIds[state], parent, false));
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!isFooter(position)) {
            mInnerAdapter.onBindViewHolder(holder, position);
        } else if (mState == 0 && mOnLoadMoreListener != null) {
            // Fires each time the footer is bound in state 0, rebinds after a notify included;
            // moving the state away from 0 while a page loads keeps it from firing again.
            mOnLoadMoreListener.onLoadMore();
        }
    }

    @Override
    public int getItemCount() {
        // One more than the inner count, so the footer shows even when the inner list is empty.
        return mInnerAdapter.getItemCount() + 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        WrapperUtils.onAttachedToRecyclerView(mInnerAdapter, recyclerView, new WrapperUtils.FullSpan() {
            @Override
            public boolean isFullSpan(int position) {
                return isFooter(position);
            }
        });
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
