/*
 * Glide transformation that takes the centred square of a bitmap and paints it as an anti-aliased
 * circle on a pooled ARGB_8888 bitmap, adding a ring when a border paint is present. transform
 * ignores the requested output size and always works from the source's shorter side.
 */
package com.renvafen.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

public class CircleCropTransformation implements Transformation<Bitmap> {

    private Paint borderPaint;

    private float borderWidth;

    /**
     * Supplies a reusable target bitmap and receives it back when the returned resource is
     * recycled.
     */
    private BitmapPool bitmapPool;

    public CircleCropTransformation(Context context) {
        this(Glide.get(context).getBitmapPool());
    }

    public CircleCropTransformation(BitmapPool pool) {
        this.bitmapPool = pool;
    }

    private BitmapResource circleCrop(Bitmap source) {
        // For a 300 x 200 source with zero border width, size is 200, so x = 50 and y = 0 select
        // the centre square.
        int size = (int) (Math.min(source.getWidth(), source.getHeight()) - (borderWidth / 2));

        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

        Bitmap result = bitmapPool.get(size, size, Bitmap.Config.ARGB_8888);
        // The pool returns null when it holds no bitmap of this size and config, so a new one is
        // allocated.
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The square is drawn through a clamped shader, so only pixels under the circle are
        // painted from the source.
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        if (borderPaint != null) {
            float borderRadius = r - borderWidth / 2;
            canvas.drawCircle(r, r, borderRadius, borderPaint);
        }

        return BitmapResource.obtain(result, bitmapPool);
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        return circleCrop(resource.get());
    }

    @Override
    public String getId() {
        // Glide cache key; including borderWidth keeps results with different borders from sharing
        // cache entries.
        return "GlideCircle.com.bumptech.glide.load.resource.bitmap?" + "borderWidth=" + borderWidth;
    }
}
