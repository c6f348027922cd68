/*
 * One row type: its layout, which items it claims, and how it binds them.
 */
package com.renvafen.adapter.recyclerview.base;

public interface ItemViewDelegate<T> {

    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T item, int position);
}
