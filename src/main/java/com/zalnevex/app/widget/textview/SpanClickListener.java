package com.zalnevex.app.widget.textview;

import android.view.View;

/**
 * Spans implementing this are found by SpanTouchHandler at the touch offset.
 */
public interface SpanClickListener
{
	/**
	 * click callback
	 *
	 * @param view the view where you click on
	 */
	void onClick(View view);

	/**
	 * handle press state
	 * @param pressed true when pressed
	 */
	void setPressed(boolean pressed);
}
