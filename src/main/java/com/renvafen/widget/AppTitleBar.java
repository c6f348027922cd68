/*
 * Builds a title bar entirely in code as a FrameLayout with three children: a start-aligned row
 * holding the back icon area and a left label, a centred title, and an end-aligned row with a
 * right icon and right text. The constructor creates every view, then reads the title and right
 * text from the AppTitleBar attributes of the layout. The setters change text or attach click
 * handlers. The two right-side listener setters also make their view visible, because both right
 * views start hidden.
 */
package com.renvafen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import com.renvafen.res.R;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标题栏: back arrow and left label, centred title, right text and a right icon.
 */
public class AppTitleBar extends FrameLayout {
    private final LinearLayout leftLayout;
    private final TextView leftTitle;
    private final TextView title;
    private final TextView rightTitle;
    private final ImageView rightImage;

    public AppTitleBar(Context context) {
        this(context, null);
    }

    public AppTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 dp converted to pixels by the screen density, e.g. 36 px at density 3.0; the int cast
        // truncates any fraction.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        leftLayout = new LinearLayout(context);
        leftLayout.setGravity(Gravity.CENTER_VERTICAL);
        ImageView back = new ImageView(context);
        back.setImageResource(android.R.drawable.ic_media_previous);
        leftLayout.addView(back);
        leftLayout.setPadding(pad, 0, pad, 0);
        leftTitle = new TextView(context);
        leftTitle.setTextColor(Color.BLACK);
        leftTitle.setPadding(pad, 0, pad, 0);
        leftTitle.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout left = new LinearLayout(context);
        // Both left children fill the bar's height, so their tap areas span the whole bar while
        // the content stays vertically centred.
        left.addView(leftLayout, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        left.addView(leftTitle, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(left, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START));
        title = new TextView(context);
        title.setTextColor(Color.BLACK);
        title.setTextSize(17);
        // The title is centred in the whole frame rather than between the side rows, so its
        // position does not depend on how wide those rows are.
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        LinearLayout right = new LinearLayout(context);
        right.setGravity(Gravity.CENTER_VERTICAL);
        rightImage = new ImageView(context);
        rightImage.setImageResource(android.R.drawable.ic_menu_share);
        // Stays hidden until setRightImageClickListener is called.
        rightImage.setVisibility(GONE);
        rightTitle = new TextView(context);
        rightTitle.setTextColor(Color.BLACK);
        rightTitle.setPadding(pad, 0, pad, 0);
        // Hidden like the image; setRightTitleClickListener is the only method that shows it.
        rightTitle.setVisibility(GONE);
        right.addView(rightImage);
        right.addView(rightTitle);
        addView(right, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
        // Minimum height is 48 dp, e.g. 144 px at density 3.0.
        setMinimumHeight((int) (48 * context.getResources().getDisplayMetrics().density));
        // attrs is null when the one-argument constructor is used; the strings read below are then
        // null and both texts stay empty.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AppTitleBar);
        title.setText(a.getString(R.styleable.AppTitleBar_atbTitle));
        // The right text is filled from the attribute here but remains invisible until a
        // right-title listener is set.
        rightTitle.setText(a.getString(R.styleable.AppTitleBar_atbRightTitle));
        // Recycling must come after both reads, because the TypedArray cannot be used once
        // returned.
        a.recycle();
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setLeftTitle(String text) {
        leftTitle.setText(text);
    }

    /**
     * The listener covers only the back-arrow row; the left label has its own listener setter.
     */
    public void setLeftLayoutClickListener(View.OnClickListener listener) {
        leftLayout.setOnClickListener(listener);
    }

    public void setLeftTitleClickListener(View.OnClickListener listener) {
        leftTitle.setOnClickListener(listener);
    }

    public void setRightTitleClickListener(View.OnClickListener listener) {
        // Setting the listener is what reveals the right text.
        rightTitle.setVisibility(VISIBLE);
        rightTitle.setOnClickListener(listener);
    }

    public void setRightImageClickListener(View.OnClickListener listener) {
        rightImage.setVisibility(VISIBLE);
        rightImage.setOnClickListener(listener);
    }
}
