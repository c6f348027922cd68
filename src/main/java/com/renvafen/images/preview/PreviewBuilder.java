/*
 * Subclass whose static from hides the parent's but still returns a plain ImagePreviewBuilder, so
 * both entry points build the same thing.
 */
package com.renvafen.images.preview;

import android.app.Activity;

/**
 * The same builder as {@link ImagePreviewBuilder}.
 */
public class PreviewBuilder extends ImagePreviewBuilder {
    protected PreviewBuilder(Activity activity) {
        super(activity);
    }

    public static ImagePreviewBuilder from(Activity activity) {
        return ImagePreviewBuilder.from(activity);
    }
}
