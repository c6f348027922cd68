/*
 * ViewPager that moves to the next page every three seconds while running, wrapping from the last
 * page to the first. One self-reposting Runnable drives the rotation, and setLifeCycle starts or
 * stops it. A touch removes the pending turn, and lifting or cancelling the touch schedules it
 * again a full interval later, so no page turns under a finger.
 */
package com.zalnevex.app.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Banner pager that turns to the next page every few seconds while running; a touch pauses it
 */
public class CarouselViewPager extends ViewPager {
	private static final long INTERVAL = 3000;
	private boolean running;
	/**
	 * Posts itself again after every run, so one post keeps the rotation going until it is
	 * removed.
	 */
	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			// With fewer than two pages no turn happens, but the timer keeps ticking.
			if (getAdapter() != null && getAdapter().getCount() > 1) {
				setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount());
			}
			postDelayed(this, INTERVAL);
		}
	};

	public CarouselViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 0 starts the rotation, 1 stops it
	 */
	public void setLifeCycle(int lifeCycle) {
		// Any value other than 0 stops the rotation.
		running = lifeCycle == 0;
		// The pending run is removed first, so repeated starts never queue two runnables.
		removeCallbacks(next);
		if (running) postDelayed(next, INTERVAL);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (running) {
			removeCallbacks(next);
			int action = ev.getActionMasked();
			// A move event only removes the pending turn; the turn is rescheduled only when the
			// gesture ends.
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) postDelayed(next, INTERVAL);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Pending turns are dropped when the view leaves its window.
		removeCallbacks(next);
		super.onDetachedFromWindow();
	}
}
