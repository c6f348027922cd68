/*
 * Clickable text span that paints its text in one of two colors chosen by a pressed flag, and
 * never underlines it. The touch handler sets the flag through setPressed. Subclasses implement
 * onSpanClick, which runs only while the clicked view is attached to a window.
 */
package com.zalnevex.app.widget.textview;

import android.support.v4.view.ViewCompat;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * color clickable span: highlight when pressed
 */
public abstract class ColorClickableSpan extends ClickableSpan implements SpanClickListener{
	private boolean pressed;
	private int normalColor;
	private int pressedColor;

	public ColorClickableSpan(int normalColor, int pressedColor) {
		super();
		this.normalColor = normalColor;
		this.pressedColor = pressedColor;
	}


	@Override
	public void onClick(View view) {
		if(ViewCompat.isAttachedToWindow(view))
			onSpanClick(view);
	}

	@Override
	public void updateDrawState(TextPaint textPaint) {
		textPaint.setColor(pressed?pressedColor:normalColor);
		textPaint.setUnderlineText(false);
	}

	public abstract void onSpanClick(View view);

	@Override
	public void setPressed(boolean pressed) {
		this.pressed = pressed;
	}
}
