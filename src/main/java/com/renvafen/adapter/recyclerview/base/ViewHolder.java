/*
 * Row holder that finds child views by id and caches them, with chainable setters that bind text,
 * images, visibility, selection and clicks through those views. Image setters hand the view and
 * the source to CommonUtils loaders together with the holder's Context.
 */
package com.renvafen.adapter.recyclerview.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvafen.utils.CommonUtils;

public class ViewHolder extends RecyclerView.ViewHolder {
    /**
     * Cache of views found by id, filled on first lookup so rebinding a recycled row skips
     * findViewById.
     */
    private final SparseArray<View> views = new SparseArray<>();
    private final Context mContext;

    public ViewHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: the caller's target type must match the real view class, or a
        // ClassCastException surfaces at the call site.
        return (T) view;
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    // A placeholder of -1 means none.
    public ViewHolder setImageUrl(int viewId, String url, int placeholderRes) {
        // The cast requires the id to name an ImageView.
        CommonUtils.loadImage(mContext, (ImageView) getView(viewId), url, placeholderRes);
        return this;
    }

    public ViewHolder setRoundImageUrl(int viewId, String url, int placeholderRes, int radius) {
        CommonUtils.loadImageCropped(mContext, (ImageView) getView(viewId), url, placeholderRes, radius);
        return this;
    }

    public ViewHolder setRoundImageUrl(int viewId, String url, int placeholderRes, int radius, boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
        CommonUtils.loadImageTransformed(mContext, (ImageView) getView(viewId), url, placeholderRes, radius, topLeft, topRight, bottomLeft, bottomRight);
        return this;
    }

    public ViewHolder setCircleImageUrl(int viewId, String url, int placeholderRes) {
        CommonUtils.loadCircleImage(mContext, (ImageView) getView(viewId), url, placeholderRes);
        return this;
    }

    // Glide takes a local file path as it takes a URL.
    public ViewHolder setImagePath(int viewId, String path, int placeholderRes) {
        CommonUtils.loadImage(mContext, (ImageView) getView(viewId), path, placeholderRes);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ImageView iv = getView(viewId);
        iv.setImageResource(resId);
        return this;
    }

    public ViewHolder setVisible(int viewId, boolean visible) {
        // Hiding uses GONE, so the view frees its space in the layout instead of leaving a gap.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ViewHolder setSelected(int viewId, boolean selected) {
        getView(viewId).setSelected(selected);
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        // A listener set during binding may close over that bind's item, so setting it on every
        // bind keeps a recycled row from acting on an old item.
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
