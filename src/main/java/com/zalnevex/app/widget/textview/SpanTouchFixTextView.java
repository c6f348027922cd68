/*
 * TextView whose span touches are kept from also acting on the view. A movement method installed
 * by fixSpanTouch reports span hits through setTouchSpanHit, and while a hit is flagged the view
 * neither shows a pressed state nor runs its own click.
 */
package com.zalnevex.app.widget.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose clickable spans take a touch without pressing or clicking the view itself
 */
public class SpanTouchFixTextView extends TextView implements TouchSpanHitCallback {
	/**
	 * Set from outside through setTouchSpanHit.
	 */
	private boolean touchSpanHit;

	public SpanTouchFixTextView(Context context) {
		this(context, null);
	}

	public SpanTouchFixTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void fixSpanTouch() {
		// Must be called for span hits to be reported at all.
		setMovementMethod(SpanLinkMovementMethod.getInstance());
	}

	@Override
	public void setTouchSpanHit(boolean touchSpanHit) {
		this.touchSpanHit = touchSpanHit;
	}

	@Override
	public boolean performClick() {
		// Short-circuits: while a span is hit the view's click listener does not run and false is
		// returned.
		return !touchSpanHit && super.performClick();
	}

	@Override
	public void setPressed(boolean pressed) {
		// Pressing is passed on only when no span was hit.
		super.setPressed(pressed && !touchSpanHit);
	}
}
