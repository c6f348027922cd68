/*
 * Badge-style TextView whose background is a single GradientDrawable rebuilt from its own fields:
 * an oval in circle mode, otherwise a rounded rectangle with a stroke. XML attributes seed the
 * fields in the constructor, each setter changes one field and calls updateBackground, and every
 * layout pass reapplies the drawable. In circle mode measurement is forced to an exact square of
 * twice the radius, whatever the parent asks.
 */
package com.renvafen.tablayout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renvafen.res.R;

/**
 * MessageView
 */
public class MsgView extends TextView {
    /**
     * Color fed to the shape drawable; setBackgroundColor below writes here instead of replacing
     * the view background.
     */
    private int backgroundColor;
    /**
     * Pixels; XML values and the 10 px default are used as-is, while setCornerRadius converts its
     * argument from dp.
     */
    private int cornerRadius;
    private int strokeWidth;
    private int strokeColor;
    private boolean isCircle;
    /**
     * Circle radius in pixels, default 8, so a circle with no radius attribute measures 16 x 16
     * px.
     */
    private int radius;

    private Context context;
    /**
     * One drawable, reused by every updateBackground call and set as the background each time.
     */
    private GradientDrawable shapeDrawable;

    public MsgView(Context context) {
        this(context, null);
    }

    public MsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.shapeDrawable = new GradientDrawable();
        this.context = context;
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // getDimension returns pixels, and the defaults passed to it here are raw pixel values,
        // not dp.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MsgView);
        backgroundColor = typedArray.getColor(R.styleable.MsgView_backgroundColor, 0);
        cornerRadius = (int) typedArray.getDimension(R.styleable.MsgView_cornerRadius, 10);
        strokeWidth = (int) typedArray.getDimension(R.styleable.MsgView_strokeWidth, 0);
        strokeColor = typedArray.getColor(R.styleable.MsgView_strokeColor, 0);
        isCircle = typedArray.getBoolean(R.styleable.MsgView_isCircle, true);
        radius = (int) typedArray.getDimension(R.styleable.MsgView_radius, 8);
        typedArray.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Reapplies the background after each layout so attribute values take effect once the view
        // has a size.
        updateBackground();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isCircle) {
            // Width and height get the same EXACTLY spec so the oval is a true circle; radius 8
            // gives 16 x 16.
            int diameter = MeasureSpec.makeMeasureSpec(2 * radius, MeasureSpec.EXACTLY);
            super.onMeasure(diameter, diameter);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
        updateBackground();
    }

    public void setCircle(boolean circle) {
        isCircle = circle;
        updateBackground();
        if (isCircle) {
            // Circle mode drops padding because the fixed diameter leaves no room; rectangle mode
            // pads the text by 4 dp horizontally and 1 dp vertically.
            this.setPadding(0, 0, 0, 0);
        } else {
            this.setPadding(dp2px(4f), dp2px(1f), dp2px(4f), dp2px(1f));
        }
    }

    public void setCornerRadius(int dp) {
        this.cornerRadius = dp2px(dp);
        updateBackground();
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
        updateBackground();
    }

    public void setStrokeWidth(int dp) {
        this.strokeWidth = dp2px(dp);
        updateBackground();
    }

    /**
     * Rounds to the nearest pixel: at density 3, 4 dp gives 4 * 3 + 0.5 = 12.5, truncated to 12.
     */
    protected int dp2px(float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    protected void updateBackground() {
        shapeDrawable.setColor(backgroundColor);
        if (isCircle) {
            shapeDrawable.setShape(GradientDrawable.OVAL);
        } else {
            shapeDrawable.setShape(GradientDrawable.RECTANGLE);
            // Corner radius and stroke are applied only to the rectangle; the oval branch leaves
            // them untouched.
            shapeDrawable.setCornerRadius(cornerRadius);
            shapeDrawable.setStroke(strokeWidth, strokeColor);
        }
        // setBackground exists from API 16; older devices get the same drawable through
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(shapeDrawable);
        } else {
            setBackgroundDrawable(shapeDrawable);
        }
    }
}
