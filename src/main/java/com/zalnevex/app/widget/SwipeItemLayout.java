/*
 * Row container that places its first child across its full width and a second, optional menu
 * child just past its right edge. Sliding the row open is done by scrolling the container
 * horizontally, clamped between 0 and the menu's width. The nested touch listener is attached to a
 * RecyclerView, picks the row under each down event and drags it. When a drag is released it snaps
 * the row fully open or closed, and it closes an open row when a touch lands elsewhere.
 */
package com.zalnevex.app.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Row root that holds the content (first child) and, to its right, the menu (second child);
 * a swipe to the left reveals the menu
 */
public class SwipeItemLayout extends ViewGroup {

	public SwipeItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private int menuWidth() {
		// Measured width, so it is 0 until the first measure pass and 0 when there is no menu.
		return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
	}

	void moveTo(int x) {
		// Clamped to [0, menuWidth]; with a 200 px menu, 250 becomes 200 and -30 becomes 0.
		scrollTo(Math.max(0, Math.min(menuWidth(), x)), 0);
	}

	public boolean isOpen() {
		// Any positive scroll counts as open, even a partly revealed menu.
		return getScrollX() > 0;
	}

	public void close() {
		scrollTo(0, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// At least one child is required.
		View main = getChildAt(0);
		measureChild(main, widthMeasureSpec, heightMeasureSpec);
		int height = main.getMeasuredHeight();
		if (getChildCount() > 1) {
			// The menu takes whatever width it wants and exactly the content's height, so it lines
			// up with the row.
			measureChild(getChildAt(1), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		// The height always follows the content, whatever the height spec allows.
		setMeasuredDimension(resolveSize(main.getMeasuredWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		getChildAt(0).layout(0, 0, width, b - t);
		// The menu sits outside the visible bounds and shows only through the scroll.
		if (getChildCount() > 1) getChildAt(1).layout(width, 0, width + menuWidth(), b - t);
	}

	/**
	 * Follows horizontal drags on the rows of a RecyclerView; opening one row closes the others
	 */
	public static class OnSwipeItemTouchListener implements RecyclerView.OnItemTouchListener {
		/**
		 * A move must pass this distance before it counts as a drag.
		 */
		private final int touchSlop;
		/**
		 * Row of the current gesture, or null when the down was not on a SwipeItemLayout.
		 */
		private SwipeItemLayout item;
		private float downX, downY;
		/**
		 * Scroll at the down event, so a drag on a partly open row continues from where it is.
		 */
		private int startScroll;
		private boolean dragging;

		public OnSwipeItemTouchListener(Context context) {
			touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		}

		@Override
		public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
			switch (e.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					View child = rv.findChildViewUnder(e.getX(), e.getY());
					// findChildViewUnder returns a direct child of the list, so only rows whose
					// root is a SwipeItemLayout can swipe.
					SwipeItemLayout touched = child instanceof SwipeItemLayout ? (SwipeItemLayout) child : null;
					// A touch outside the open row closes it and is consumed.
					boolean closing = item != null && item != touched && item.isOpen();
					if (closing) item.close();
					item = touched;
					downX = e.getX();
					downY = e.getY();
					startScroll = item == null ? 0 : item.getScrollX();
					dragging = false;
					// Returning true takes the gesture, so the tap that closes a row does not also
					// reach the row beneath it.
					return closing;
				case MotionEvent.ACTION_MOVE:
					float dx = downX - e.getX();
					// dx is positive when the finger moves left; the drag starts only when
					// horizontal travel beats both the slop and the vertical travel.
					if (item != null && !dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(e.getY() - downY)) {
						dragging = true;
						// Keeps scrolling parents from taking the horizontal drag.
						rv.getParent().requestDisallowInterceptTouchEvent(true);
					}
					// Once dragging, events go to onTouchEvent instead of the rows.
					return dragging;
				default:
					return false;
			}
		}

		@Override
		public void onTouchEvent(RecyclerView rv, MotionEvent e) {
			if (item == null) return;
			// On up or cancel the row snaps: with a 200 px menu, a scroll of 120 gives 240 > 200
			// and opens fully, while a scroll of 100 gives 200 and closes.
			int action = e.getActionMasked();
			if (action == MotionEvent.ACTION_MOVE) {
				// The row follows the finger from its starting scroll: starting at 0 and moving 80
				// px left gives 80, clamped by moveTo.
				item.moveTo(startScroll + (int) (downX - e.getX()));
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				// Past half the menu it snaps open, else closed.
				item.moveTo(item.getScrollX() * 2 > item.menuWidth() ? item.menuWidth() : 0);
				// The next gesture has to pass the slop again.
				dragging = false;
			}
		}

		@Override
		public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		}
	}
}
