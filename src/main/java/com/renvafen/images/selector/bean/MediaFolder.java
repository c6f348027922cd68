/*
 * The images and videos load found in one directory, with its newest item as cover. The selector
 * fills only the image side or only the video side, leaving the other empty. As a Parcelable, its
 * covers and lists are written and read in matching order, and equality uses only the path.
 */
package com.renvafen.images.selector.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件夹: the media found in one directory, equal by path.
 */
public class MediaFolder implements Parcelable {
    public String path;
    public Image coverImage;
    public Video coverVideo;
    /**
     * Created empty so load can append at once and the Parcel constructor has lists to fill.
     */
    public List<Image> images = new ArrayList<>();
    public List<Video> videos = new ArrayList<>();

    public MediaFolder(String path) {
        this.path = path;
    }

    protected MediaFolder(Parcel in) {
        path = in.readString();
        // A cover may be null, as on the side the selector did not fill; it is written and read
        // back as null.
        coverImage = in.readParcelable(Image.class.getClassLoader());
        coverVideo = in.readParcelable(Video.class.getClassLoader());
        in.readTypedList(images, Image.CREATOR);
        in.readTypedList(videos, Video.CREATOR);
    }

    @Override
    public boolean equals(Object o) {
        // Two folders with the same directory are equal whatever media they hold.
        return o instanceof MediaFolder && path != null && path.equals(((MediaFolder) o).path);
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
        dest.writeParcelable(coverImage, flags);
        dest.writeParcelable(coverVideo, flags);
        dest.writeTypedList(images);
        dest.writeTypedList(videos);
    }

    public static final Creator<MediaFolder> CREATOR = new Creator<MediaFolder>() {
        @Override
        public MediaFolder createFromParcel(Parcel in) {
            return new MediaFolder(in);
        }

        @Override
        public MediaFolder[] newArray(int size) {
            return new MediaFolder[size];
        }
    };
}
