/*
 * Item decoration that leaves a gap of the given height under every RecyclerView row and paints it
 * in one colour. The line runs from the list's left padding plus margin to its right padding.
 * getItemOffsets reserves the gap, and onDraw fills exactly that gap under each attached child.
 */
package com.zalnevex.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A line of the given height and colour below each row, inset from the left by margin
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
	private final int margin;
	private final int height;
	private final Paint paint = new Paint();

	public DividerItemDecoration(Context context, int margin, int height, int color) {
		this.margin = margin;
		this.height = height;
		paint.setColor(color);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Space only at the bottom, so the first row has nothing above it.
		outRect.set(0, 0, 0, height);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		// Only attached children are visited, so lines are drawn for the rows on screen.
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			// The top edge is the child's bottom, which places the line in the offset reserved
			// above.
			c.drawRect(parent.getPaddingLeft() + margin, child.getBottom(), parent.getWidth() - parent.getPaddingRight(),
					child.getBottom() + height, paint);
		}
	}
}
