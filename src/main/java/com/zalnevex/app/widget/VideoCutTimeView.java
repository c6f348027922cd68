/*
 * Range selector drawn over a strip, mapping times between absMin and absMax onto the width left
 * after padding on each side. A touch picks the nearer thumb, drags it and redraws, and the
 * listener hears about the down, optional moves and the end of the drag. Dragging keeps the two
 * thumbs at least minCutTime apart and inside the absolute bounds. Outside the selection the strip
 * is darkened, and the selection is framed with white bars and handles.
 */
package com.zalnevex.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.renvafen.utils.ScreenAdapter;

/**
 * Two-thumb range bar over the thumbnail strip; values are times in ms between absMin and absMax,
 * with 80 scaled px left free on each side
 */
public class VideoCutTimeView extends View {
	/**
	 * Names the thumb being dragged and is passed to the listener.
	 */
	public enum Thumb { MIN, MAX }

	public interface OnRangeSeekBarChangeListener {
		void onRangeSeekBarValuesChanged(VideoCutTimeView bar, long minValue, long maxValue, int action, boolean isMin, Thumb thumb);
	}

	private final long absMin, absMax;
	/**
	 * minCutTime starts at 0, so the thumbs may meet until it is set.
	 */
	private long selectedMin, selectedMax, minCutTime;
	private boolean notifyWhileDragging;
	private OnRangeSeekBarChangeListener listener;
	/**
	 * Null between gestures; notifyChange reports nothing while it is null.
	 */
	private Thumb pressed;
	private final int padding = ScreenAdapter.scaleWidth(80);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public VideoCutTimeView(Context context, long absMin, long absMax) {
		super(context);
		this.absMin = absMin;
		this.absMax = absMax;
		this.selectedMin = absMin;
		this.selectedMax = absMax;
	}

	public long getSelectedMinValue() {
		return selectedMin;
	}

	public long getSelectedMaxValue() {
		return selectedMax;
	}

	public void setSelectedMaxValue(long value) {
		// Only the upper bound is applied here.
		selectedMax = Math.min(absMax, value);
		invalidate();
	}

	public void setMinCutTime(long minCutTime) {
		this.minCutTime = minCutTime;
	}

	public void setNotifyWhileDragging(boolean notifyWhileDragging) {
		this.notifyWhileDragging = notifyWhileDragging;
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
		this.listener = listener;
	}

	private float toX(long value) {
		// Linear map onto the track. Example: width 1160 and padding 80 leave 1000 px, and with a
		// range of 0..10000 a value of 2500 lands at 80 + 250 = 330. Math.max(1, ...) prevents a
		// division by zero when absMin equals absMax.
		return padding + (getWidth() - 2 * padding) * (float) (value - absMin) / Math.max(1, absMax - absMin);
	}

	private long toValue(float x) {
		// Inverse of toX with the ratio clamped to [0, 1], so touches in the padding snap to the
		// ends; x = 330 gives 0.25, which is 2500.
		float ratio = Math.max(0, Math.min(1, (x - padding) / Math.max(1, getWidth() - 2 * padding)));
		// The cast truncates toward absMin.
		return absMin + (long) (ratio * (absMax - absMin));
	}

	private void notifyChange(int action) {
		if (listener != null && pressed != null) {
			listener.onRangeSeekBarValuesChanged(this, selectedMin, selectedMax, action, pressed == Thumb.MIN, pressed);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// The nearer thumb is chosen, and a tie goes to MIN.
				pressed = Math.abs(event.getX() - toX(selectedMin)) <= Math.abs(event.getX() - toX(selectedMax)) ? Thumb.MIN : Thumb.MAX;
				notifyChange(MotionEvent.ACTION_DOWN);
				// Returning true keeps the rest of the gesture coming to this view.
				return true;
			case MotionEvent.ACTION_MOVE:
				// The selection never gets shorter than minCutTime.
				long value = toValue(event.getX());
				// Example: with selectedMax 8000 and minCutTime 3000, dragging MIN to 6000 stops
				// it at 5000.
				if (pressed == Thumb.MIN) selectedMin = Math.max(absMin, Math.min(value, selectedMax - minCutTime));
				else selectedMax = Math.min(absMax, Math.max(value, selectedMin + minCutTime));
				invalidate();
				// Moves are reported only when notifyWhileDragging is set; the end of the drag is
				// always reported.
				if (notifyWhileDragging) notifyChange(MotionEvent.ACTION_MOVE);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A cancel is reported as ACTION_UP.
				notifyChange(MotionEvent.ACTION_UP);
				// Cleared after the call so the listener still learns which thumb was released.
				pressed = null;
				return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = toX(selectedMin), right = toX(selectedMax);
		// Translucent black shades everything outside the selection.
		paint.setColor(0x99000000);
		canvas.drawRect(0, 0, left, getHeight(), paint);
		canvas.drawRect(right, 0, getWidth(), getHeight(), paint);
		paint.setColor(Color.WHITE);
		// Bar thickness is 4 dp, converted to pixels.
		float edge = 4 * getResources().getDisplayMetrics().density;
		canvas.drawRect(left, 0, right, edge, paint);
		canvas.drawRect(left, getHeight() - edge, right, getHeight(), paint);
		// The handles are three bars wide and sit just outside the selection, in the space the
		// padding leaves.
		canvas.drawRect(left - 3 * edge, 0, left, getHeight(), paint);
		canvas.drawRect(right, 0, right + 3 * edge, getHeight(), paint);
	}
}
