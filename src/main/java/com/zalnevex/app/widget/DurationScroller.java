/*
 * Scroller that runs every scroll for one fixed duration, or finishes it at once when the instant
 * flag is set, whatever duration the caller passes.
 */
package com.zalnevex.app.widget;

import android.content.Context;
import android.widget.Scroller;

/**
 * a scroller with scroll duration specified
 */
public class DurationScroller extends Scroller
{
	/**
	 * Scroll length in milliseconds, the unit Scroller uses for durations.
	 */
	private int scrollDuration=800;
	private boolean instantScroll;

	public DurationScroller(Context context)
	{
		super(context);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy)
	{
		super.startScroll(startX, startY, dx, dy, instantScroll? 0: scrollDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration)
	{
		// The caller's duration is ignored here, so both overloads behave the same.
		super.startScroll(startX, startY, dx, dy, instantScroll? 0: scrollDuration);
	}
}
