/*
 * Sizes a TextureView to the video dimensions given through setVideoSize, fitting the video's
 * aspect ratio inside the parent's MeasureSpec. setVideoSize and setRotation request a new layout
 * only when their value actually changes, and onMeasure then reads the size, the rotation and
 * JCVideoPlayer.screenType. A rotation of 90 or 270 swaps the width and height constraints.
 * Writing the public size fields directly skips requestLayout.
 */
package com.renvafen.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

public class JCTextureView extends TextureView {
    public int videoWidth = 0;
    public int videoHeight = 0;

    public JCTextureView(Context context) {
        super(context);
    }

    public JCTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int orientation = (int) this.getRotation();
        int specWidth = videoWidth;
        int specHeight = videoHeight;

        // w holds the parent's measured height and h its width; the parent must be a View.
        int w = ((View) this.getParent()).getMeasuredHeight();
        int h = ((View) this.getParent()).getMeasuredWidth();

        // When screenType is 2, the video height is replaced so its ratio matches the parent. For
        // example, a 1080x607 parent gives w=607 and h=1080, so a 1280x720 video becomes
        // 1280x(1280*607/1080)=1280x719.
        if (w != 0 && h != 0 && specWidth != 0 && specHeight != 0 && JCVideoPlayer.screenType == 2) {
            if (orientation == 90 || orientation == 270) {
                // XOR swap of w and h, so that rotated content uses the parent's other axis.
                h = h ^ w;
                w = h ^ w;
                h = h ^ w;
            }

            //按父布局的宽高比调整视频高度
            specHeight = specWidth * w / h;
        }
        // When rotated by 90 or 270 the view is drawn sideways, so its width is bounded by the
        // parent's height constraint and vice versa.
        if (orientation == 90 || orientation == 270) {
            int tempMeasureSpec = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = tempMeasureSpec;
        }

        int width = getDefaultSize(specWidth, widthMeasureSpec);
        int height = getDefaultSize(specHeight, heightMeasureSpec);

        if (specWidth > 0 && specHeight > 0) {

            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

            // Both sides fixed: the axis that would overflow shrinks to keep the ratio. For
            // example, 1280x720 in 1000x1000 has 1280*1000 > 1000*720, so the height becomes
            // 1000*720/1280=562, giving 1000x562.
            if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
                height = heightSpecSize;
                width = widthSpecSize;
                if (specWidth * height < width * specHeight) {
                    width = height * specWidth / specHeight;
                } else if (specWidth * height > width * specHeight) {
                    height = width * specHeight / specWidth;
                }
            } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                width = widthSpecSize;
                height = width * specHeight / specWidth;
                if (heightSpecMode == MeasureSpec.AT_MOST && height > heightSpecSize) {
                    height = heightSpecSize;
                    width = height * specWidth / specHeight;
                }
            } else if (heightSpecMode == MeasureSpec.EXACTLY) {
                height = heightSpecSize;
                width = height * specWidth / specHeight;
                if (widthSpecMode == MeasureSpec.AT_MOST && width > widthSpecSize) {
                    width = widthSpecSize;
                    height = width * specHeight / specWidth;
                }
            } else {
                width = specWidth;
                height = specHeight;
                if (heightSpecMode == MeasureSpec.AT_MOST && height > heightSpecSize) {
                    height = heightSpecSize;
                    width = height * specWidth / specHeight;
                }
                if (widthSpecMode == MeasureSpec.AT_MOST && width > widthSpecSize) {
                    width = widthSpecSize;
                    height = width * specHeight / specWidth;
                }
            }
        }

        if (w != 0 && h != 0 && specWidth != 0 && specHeight != 0) {
            // This overrides all the fitting above whenever the parent and video sizes are both
            // non-zero.
            if (JCVideoPlayer.screenType == 1) {//保持视频尺寸
                width = specWidth;
                height = specHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void setRotation(float rotation) {
        // Re-layout is requested only on a real change, because the rotation decides which
        // MeasureSpec bounds each axis.
        if (rotation != getRotation()) {
            super.setRotation(rotation);
            requestLayout();
        }
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        // Setting the same size again is a no-op, avoiding an extra layout pass.
        if (this.videoWidth != videoWidth || this.videoHeight != videoHeight) {
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            requestLayout();
        }
    }
}
