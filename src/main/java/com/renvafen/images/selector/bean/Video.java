/*
 * One video file with its name, its creation time in milliseconds, a thumbnail path and its
 * duration, carried as a Parcelable. Equality and hash use only the path, which the selector's
 * contains checks rely on.
 */
package com.renvafen.images.selector.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 视频: one file, equal by path; duration in milliseconds.
 */
public class Video implements Parcelable {
    public String path;
    public String name;
    /**
     * load stores DATE_ADDED seconds times 1000 here.
     */
    public long createTime;
    /**
     * The video's own path when the system has no thumbnail for it.
     */
    public String thumbnailPath;
    /**
     * Taken from the MediaStore duration column; TimeFormatter turns it into text.
     */
    public int duration;

    public Video(String path, String name, long createTime, String thumbnailPath, int duration) {
        this.path = path;
        this.name = name;
        this.createTime = createTime;
        this.thumbnailPath = thumbnailPath;
        this.duration = duration;
    }

    protected Video(Parcel in) {
        // Reads path, name, time, thumbnail and duration, the order in which writeToParcel writes
        // them.
        this(in.readString(), in.readString(), in.readLong(), in.readString(), in.readInt());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Video && path != null && path.equals(((Video) o).path);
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
        dest.writeLong(createTime);
        dest.writeString(thumbnailPath);
        dest.writeInt(duration);
    }

    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };
}
