/*
 * Glide transformation that paints a bitmap with rounded corners onto a same-sized pooled bitmap,
 * optionally leaving chosen corners square. The radius is scaled through
 * ScreenAdapter.scaleAverage when the transformation is built, and getId folds every setting into
 * the cache key so variants never share cached results. transform ignores the requested output
 * size.
 */
package com.renvafen.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

public class RoundTransformation implements Transformation<Bitmap> {

    private Paint borderPaint;

    private float borderWidth;

    /**
     * Each flag defaults to true; a false flag makes that corner square.
     */
    private boolean topLeftRound = true;
    private boolean topRightRound = true;
    private boolean bottomLeftRound = true;
    private boolean bottomRightRound = true;

    private BitmapPool bitmapPool;

    private float radius;

    public RoundTransformation(Context context, int radius) {
        this(Glide.get(context).getBitmapPool(), radius);
    }

    public RoundTransformation(Context context, int radius, boolean topLeftRound, boolean topRightRound, boolean bottomLeftRound, boolean bottomRightRound) {
        this(context, radius);
        this.topLeftRound = topLeftRound;
        this.topRightRound = topRightRound;
        this.bottomLeftRound = bottomLeftRound;
        this.bottomRightRound = bottomRightRound;
    }

    public RoundTransformation(BitmapPool pool, int radius) {

        this.bitmapPool = pool;
        // Scaled once, here: if ScreenAdapter.setCustomDensity has not run yet, scaleAverage
        // returns the value unchanged, and values below 2 are never scaled.
        this.radius = ScreenAdapter.scaleAverage(radius);

    }

    private BitmapResource roundBitmap(Bitmap source) {

        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = bitmapPool.get(width, height, Bitmap.Config.ARGB_8888);
        // A pool miss returns null, so a new bitmap is allocated.
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);

        RectF rect = new RectF(0f, 0f, width, height);
        // Draws the whole image with all four corners rounded; the steps below repaint chosen
        // corners.
        canvas.drawRoundRect(rect, radius, radius, paint);

        // Filling a radius-by-radius square with the same shader paint restores the image pixels
        // there, making that corner sharp again; radius 20 repaints 0 to 20 on both axes.
        if (!topLeftRound) {
            //如果图像的左上角不为圆形，则设置左上图像为矩形
            canvas.drawRect(0f, 0f, radius, radius, paint);
        }

        if (!topRightRound) {
            //如果图像的右上角不为圆形，则设置右上图像为矩形
            canvas.drawRect(rect.right - radius, 0f, rect.right, radius, paint);
        }

        if (!bottomLeftRound) {
            //如果图像的左下角不为圆形，则设置左下图像为矩形
            canvas.drawRect(0f, rect.bottom - radius, radius, rect.bottom, paint);
        }

        if (!bottomRightRound) {
            //如果图像的右下角不为圆形，则设置右下图像为矩形
            canvas.drawRect(rect.right - radius, rect.bottom - radius, rect.right, rect.bottom, paint);
        }

        if (borderPaint != null) {
            float halfBorderWidth = borderWidth / 2;
            // Insets the outline by half the border width so the whole stroke falls inside the
            // bitmap.
            RectF rectF = new RectF(halfBorderWidth, halfBorderWidth, width - halfBorderWidth, height - halfBorderWidth);
            canvas.drawRoundRect(rectF, radius, radius, borderPaint);
        }

        return BitmapResource.obtain(result, bitmapPool);
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        return roundBitmap(resource.get());
    }

    @Override
    public String getId() {
        // Every parameter is part of the key, so changing any one yields a distinct cache entry.
        return "GlideRound.com.bumptech.glide.load.resource.bitmap?" + "radius=" + radius + "&borderWidth=" + borderWidth +
                "&topLeftRound=" + topLeftRound + "&topRightRound=" + topRightRound + "&bottomLeftRound=" + bottomLeftRound + "&bottomRightRound=" + bottomRightRound;
    }
}
