package com.zalnevex.app.widget.textview;

/**
 * Implemented by the TextView so SpanTouchHandler can report whether a span took the touch.
 */
public interface TouchSpanHitCallback
{
	/**
	 * callback when a touch event is handled by spans
	 *
	 * @param touchSpanHit true when any span is pressed
	 */
	void setTouchSpanHit(boolean touchSpanHit);
}
