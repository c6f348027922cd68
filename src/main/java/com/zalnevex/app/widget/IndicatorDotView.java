/*
 * Horizontal row of round dots for page indicators. setDotCount rebuilds every dot and then marks
 * the selected one, and setSelectPosition recolours the existing dots without rebuilding them.
 * Each dot has its own GradientDrawable, which is what lets one dot be recoloured on its own.
 */
package com.zalnevex.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Page dots for a banner; the selected dot is white, the others grey
 */
public class IndicatorDotView extends LinearLayout {

	public IndicatorDotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setDotCount(int count, int selected) {
		removeAllViews();
		// Dots are 6 dp, converted to pixels for the screen density.
		int size = (int) (6 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < count; i++) {
			View dot = new View(getContext());
			LayoutParams params = new LayoutParams(size, size);
			// Half a dot of margin on each side leaves a full dot's width between neighbours.
			params.setMargins(size / 2, 0, size / 2, 0);
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			dot.setBackground(shape);
			addView(dot, params);
		}
		// New dots get no colour when they are created; this call sets it.
		setSelectPosition(selected);
	}

	public void setSelectPosition(int position) {
		// Every child's background must be a GradientDrawable, so only dots added by setDotCount
		// belong here; a position outside the range leaves all dots in the translucent grey.
		for (int i = 0; i < getChildCount(); i++) {
			((GradientDrawable) getChildAt(i).getBackground()).setColor(i == position ? Color.WHITE : 0x80888888);
		}
	}
}
