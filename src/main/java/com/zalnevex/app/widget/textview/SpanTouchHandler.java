/*
 * Tracks one pressed SpanClickListener span across a touch gesture. On down it picks the span
 * under the finger, marks it pressed and selects its text. Moving off the span cancels the press,
 * and lifting while still on it fires onClick. After each event, a TextView that implements
 * TouchSpanHitCallback is told whether a span is engaged. The return value tells the caller
 * whether the event was consumed.
 */
package com.zalnevex.app.widget.textview;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Handles click events on spans in the textview
 */
public class SpanTouchHandler
{
	private SpanClickListener currentSpan;

	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		boolean hitPressableArea = false;
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			currentSpan = findTouchedSpan(widget,buffer,event);
			if(currentSpan != null) {
				currentSpan.setPressed(true);
				Selection.setSelection(buffer, buffer.getSpanStart(currentSpan), buffer.getSpanEnd(currentSpan));
			}
			if (widget instanceof TouchSpanHitCallback) {
				((TouchSpanHitCallback) widget).setTouchSpanHit(currentSpan != null);
			}
			return currentSpan != null;
		} else if(event.getAction() == MotionEvent.ACTION_MOVE) {
			SpanClickListener touchedSpan = findTouchedSpan(widget,buffer,event);
			// Moving off the span or onto another span cancels the press. Moving onto a span after
			// a down on plain text never starts a press.
			if(currentSpan != null && touchedSpan != currentSpan) {
				currentSpan.setPressed(false);
				currentSpan = null;
				Selection.removeSelection(buffer);
			}
			if (widget instanceof TouchSpanHitCallback) {
				((TouchSpanHitCallback) widget).setTouchSpanHit(currentSpan != null);
			}
			return currentSpan != null;
		} else if(event.getAction() == MotionEvent.ACTION_UP) {
			if(currentSpan != null) {
				currentSpan.setPressed(false);
				currentSpan.onClick(widget);
				hitPressableArea = true;
			} else {
				hitPressableArea = false;
			}
			currentSpan = null;
			Selection.removeSelection(buffer);
			if (widget instanceof TouchSpanHitCallback) {
				((TouchSpanHitCallback) widget).setTouchSpanHit(hitPressableArea);
			}
			return hitPressableArea;
		} else {
			// Cancel and any other action clear the press and the selection without clicking, and
			// return false.
			if(currentSpan != null) {
				currentSpan.setPressed(false);
			}
			currentSpan = null;
			if (widget instanceof TouchSpanHitCallback) {
				((TouchSpanHitCallback) widget).setTouchSpanHit(false);
			}
			Selection.removeSelection(buffer);
		}
		return hitPressableArea;
	}

	public SpanClickListener findTouchedSpan(TextView widget, Spannable buffer, MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();

		// Removing the padding and adding the scroll turns view coordinates into the Layout's
		// coordinates, so lines and offsets line up.
		x -= widget.getTotalPaddingLeft();
		y -= widget.getTotalPaddingTop();

		x += widget.getScrollX();
		y += widget.getScrollY();

		Layout layout = widget.getLayout();
		int line = layout.getLineForVertical(y);
		int off = 0;

		try
		{
			off= layout.getOffsetForHorizontal(line, x);
			// getOffsetForHorizontal snaps to the nearest character, so a touch beside a line's
			// text is set to -1 instead of hitting a span at the line's edge.
			if(x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
				off= -1;
			}

			// With start equal to end, the lookup returns the spans covering that offset. If
			// several overlap, the first in the returned array is used.
			SpanClickListener[] spans = buffer.getSpans(off, off, SpanClickListener.class);

			if(spans.length > 0) {
				return spans[0];
			}
		}catch (IndexOutOfBoundsException e){
			e.fillInStackTrace();
			return null;
		}

		return null;
	}

}
