/*
 * One image to preview, carried between activities as a Parcelable. writeToParcel writes the url
 * and then the bounds, and the Parcel constructor, reached through CREATOR, reads them back in
 * that order when ImagePreviewActivity reads its list extra.
 */
package com.renvafen.images.preview.impl;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 预览图片: its URL and the on-screen bounds of the tapped thumbnail.
 */
public class DefaultViewInfo implements Parcelable {
    public String url;
    public Rect bounds;

    public DefaultViewInfo(String url, Rect bounds) {
        this.url = url;
        this.bounds = bounds;
    }

    protected DefaultViewInfo(Parcel in) {
        // Must read in the same order writeToParcel writes; a null bounds is written as null and
        // comes back null.
        this(in.readString(), (Rect) in.readParcelable(Rect.class.getClassLoader()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeParcelable(bounds, flags);
    }

    public static final Creator<DefaultViewInfo> CREATOR = new Creator<DefaultViewInfo>() {
        @Override
        public DefaultViewInfo createFromParcel(Parcel in) {
            return new DefaultViewInfo(in);
        }

        @Override
        public DefaultViewInfo[] newArray(int size) {
            return new DefaultViewInfo[size];
        }
    };
}
