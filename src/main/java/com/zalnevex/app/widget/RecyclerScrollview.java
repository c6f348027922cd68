/*
 * A scroll view that takes over a gesture once the finger has moved vertically more than the
 * system touch slop since it went down. A vertical drag that starts on a child then scrolls this
 * view instead of reaching the child. Every other case is left to NestedScrollView's own
 * interception.
 */
package com.zalnevex.app.widget;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class RecyclerScrollview extends NestedScrollView {

    /**
     * Minimum movement in pixels that counts as a drag, read from ViewConfiguration in each
     * constructor.
     */
    private int touchSlop;
    /**
     * Screen Y of the last ACTION_DOWN; moves never update it, so distance is always measured from
     * the press point.
     */
    private int lastTouchY;

    public RecyclerScrollview(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public RecyclerScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public RecyclerScrollview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = (int) ev.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                // Intercept vertical drags beyond the touch slop
                int yMoveDistance = Math.abs((int) ev.getRawY() - lastTouchY);
                if (yMoveDistance > touchSlop) {
                    return true;
                }
                break;

            default:
                break;

        }
        return super.onInterceptTouchEvent(ev);
    }
}
