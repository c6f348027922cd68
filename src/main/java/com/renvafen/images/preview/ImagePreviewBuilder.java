/*
 * Collects the preview settings as extras on one Intent aimed at ImagePreviewActivity, then
 * launches it. Each setter writes its extra and returns the builder for chaining. start may follow
 * any or none of the setters, since the activity falls back to no images, index 0 and placeholder
 * 0.
 */
package com.renvafen.images.preview;

import android.app.Activity;
import android.content.Intent;

import com.renvafen.images.preview.impl.DefaultViewInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览: opens {@link ImagePreviewActivity} on the images, at the given index.
 */
public class ImagePreviewBuilder {
    private final Activity activity;
    private final Intent intent;

    protected ImagePreviewBuilder(Activity activity) {
        this.activity = activity;
        this.intent = new Intent(activity, ImagePreviewActivity.class);
    }

    public static ImagePreviewBuilder from(Activity activity) {
        return new ImagePreviewBuilder(activity);
    }

    public ImagePreviewBuilder setImageList(List<DefaultViewInfo> images) {
        // The list is copied into an ArrayList because this extra takes one; a null list throws
        // here.
        intent.putParcelableArrayListExtra(ImagePreviewActivity.EXTRA_IMAGES, new ArrayList<>(images));
        return this;
    }

    public ImagePreviewBuilder setData(List<DefaultViewInfo> images) {
        return setImageList(images);
    }

    public ImagePreviewBuilder setCurrentIndex(int index) {
        intent.putExtra(ImagePreviewActivity.EXTRA_INDEX, index);
        return this;
    }

    public ImagePreviewBuilder setPlaceholder(int placeholderRes) {
        intent.putExtra(ImagePreviewActivity.EXTRA_PLACEHOLDER, placeholderRes);
        return this;
    }

    public void start() {
        activity.startActivity(intent);
    }
}
