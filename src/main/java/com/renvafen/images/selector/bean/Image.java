/*
 * One image file with its display name and its time in milliseconds, passed between components as
 * a Parcelable. Equality and hash use only the path, so a picked image is found in a selection
 * list even when it is a different object from another load or parcel.
 */
package com.renvafen.images.selector.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 图片: one file, equal by path.
 */
public class Image implements Parcelable {
    public String path;
    public String name;
    public long time;

    public Image(String path, String name, long time) {
        this.path = path;
        this.name = name;
        this.time = time;
    }

    protected Image(Parcel in) {
        // Reads path, name and time, the order in which writeToParcel writes them.
        this(in.readString(), in.readString(), in.readLong());
    }

    @Override
    public boolean equals(Object o) {
        // An image with a null path equals no other image.
        return o instanceof Image && path != null && path.equals(((Image) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeLong(time);
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
