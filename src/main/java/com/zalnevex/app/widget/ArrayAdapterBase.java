/*
 * Base for adapters feeding AutoFlowLayout: it keeps a LayoutInflater built from the given
 * context, a layout id and the item list, and subclasses build each item's view and text by
 * position. All views are requested at once by the layout, so there is no recycling.
 */
package com.zalnevex.app.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;

/**
 * Adapter of AutoFlowLayout: one view and one text per item, no recycling
 */
public abstract class ArrayAdapterBase<T> {
	protected LayoutInflater inflater;
	protected int layoutId;
	private ArrayList<T> data;

	public ArrayAdapterBase(Context context, ArrayList<T> data, int layoutId) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
		this.layoutId = layoutId;
	}

	public int getCount() {
		// A null list counts as empty, so the layout adds no views instead of failing.
		return data == null ? 0 : data.size();
	}

	public T getItem(int position) {
		return data.get(position);
	}

	public abstract View getView(int position);

	public abstract String getItemText(int position);
}
