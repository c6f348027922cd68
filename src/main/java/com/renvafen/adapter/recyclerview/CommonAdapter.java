/*
 * Single-layout form of BaseRecyclerAdapter: the constructor registers one delegate that claims
 * every item, returns the given layout and forwards binding to the subclass's convert.
 */
package com.renvafen.adapter.recyclerview;

import android.content.Context;

import com.renvafen.adapter.recyclerview.base.ItemViewDelegate;
import com.renvafen.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * One-layout adapter: every row is the given layout, bound by convert.
 */
public abstract class CommonAdapter<T> extends BaseRecyclerAdapter<T> {

    public CommonAdapter(Context context, List<T> datas, final int layoutId) {
        super(context, datas);
        addItemType(new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                // A subclass may still add delegates; they are asked first, and this one takes
                // whatever they leave.
                return true;
            }

            @Override
            public void convert(ViewHolder holder, T item, int position) {
                CommonAdapter.this.convert(holder, item, position);
            }
        });
    }

    protected abstract void convert(ViewHolder holder, T item, int position);
}
