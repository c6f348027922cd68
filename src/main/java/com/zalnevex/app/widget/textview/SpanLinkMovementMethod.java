/*
 * Movement method shared by TextViews. Each touch goes first to a single span touch handler, and
 * only when that handler does not consume the event does the framework's plain Touch handling
 * (scrolling) get it.
 */
package com.zalnevex.app.widget.textview;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.method.Touch;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * LinkMovementMethod that passes touches to SpanClickListener spans first, then falls back to plain touch handling
 */
public class SpanLinkMovementMethod extends LinkMovementMethod {
	private static SpanLinkMovementMethod instance;
	/**
	 * Static, so every TextView using this method shares one pressed-span state.
	 */
	private static SpanTouchHandler touchHandler= new SpanTouchHandler();

	public static MovementMethod getInstance() {
		if(instance == null) {
			instance = new SpanLinkMovementMethod();
		}
		return instance;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		return touchHandler.onTouchEvent(widget,buffer,event) || Touch.onTouchEvent(widget, buffer, event);
	}
}
