/*
 * Turns a list of items into RecyclerView rows, letting one of the registered ItemViewDelegates
 * supply each row's layout and binding. The view type RecyclerView sees is the delegate's index in
 * the registration list, and getItemViewType, onCreateViewHolder and onBindViewHolder all map that
 * index back to the delegate. Delegates therefore need to be registered before rows are shown, and
 * they are never removed. Clicks on a row's item view go to one optional listener.
 */
package com.renvafen.adapter.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvafen.adapter.recyclerview.base.ItemViewDelegate;
import com.renvafen.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Multi-type adapter over the caller's own list (kept, not copied); each row type is an ItemViewDelegate.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected Context mContext;
    protected List<T> mDatas;
    /**
     * Registration order matters: a delegate's index here is the view type it produces.
     */
    private final List<ItemViewDelegate<T>> delegates = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public BaseRecyclerAdapter(Context context, List<T> datas) {
        mContext = context;
        mDatas = datas;
    }

    // Delegates added later are asked first, so a subclass's types come before the default layout.
    public void addItemType(ItemViewDelegate<T> delegate) {
        delegates.add(delegate);
    }

    @Override
    public int getItemViewType(int position) {
        T item = mDatas.get(position);
        // Scans from the last delegate down; e.g. with a default delegate at 0 and a subclass
        // delegate at 1 that matches, the row gets type 1, and the default is used only when
        // nothing later matches.
        for (int i = delegates.size() - 1; i >= 0; i--) {
            if (delegates.get(i).isForViewType(item, position)) {
                return i;
            }
        }
        // Reached when no delegate claims the item, as in an adapter with no delegates registered.
        throw new IllegalArgumentException("No ItemViewDelegate for position " + position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the index returned by getItemViewType, so it maps straight back to the
        // delegate.
        View itemView = LayoutInflater.from(mContext).inflate(delegates.get(viewType).getItemViewLayoutId(), parent, false);
        final ViewHolder holder = new ViewHolder(mContext, itemView);
        // One listener per created holder; it reads the position at click time because a recycled
        // holder moves between positions.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position in the RecyclerView's own adapter, so a header before these rows counts.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The holder's view type picks the delegate again instead of re-running isForViewType.
        delegates.get(holder.getItemViewType()).convert(holder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows; removeItem and clearItems still need a non-null list.
        return mDatas == null ? 0 : mDatas.size();
    }

    public T getItem(int position) {
        // Out-of-range positions, such as -1 from a holder no longer in the adapter, give null
        // instead of throwing.
        if (mDatas == null || position < 0 || position >= mDatas.size()) {
            return null;
        }
        return mDatas.get(position);
    }

    public void removeItem(T item) {
        mDatas.remove(item);
        // List.remove drops the first equal element; the index is not known here, so the whole
        // list is re-bound.
        notifyDataSetChanged();
    }

    public void clearItems() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
