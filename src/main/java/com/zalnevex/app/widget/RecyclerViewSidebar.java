/*
 * A vertical A–Z plus "#" index bar that draws 27 letters stacked 16dp apart and marks the current
 * one with a filled circle. A press or drag maps the finger's Y to a letter, finds that letter in
 * the adapter's SectionIndexer and smooth-scrolls the RecyclerView to it. setRecyclerView must be
 * called before any touch, or the first touch throws. The indexer comes from setAdapter or, if
 * none was given, from the RecyclerView's adapter. Either must implement SectionIndexer, or the
 * touch throws.
 */
package com.zalnevex.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.Adapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SectionIndexer;

import com.renvafen.utils.DensityUtil;

/** 长列表导航索引 */
public class RecyclerViewSidebar extends View {
	
	
	/**
	 * Slot i covers itemHeight*i to itemHeight*(i+1) from the top, both when drawing and when
	 * mapping touches.
	 */
	private String[] sections;
	private Context context;
	private Paint textPaint;
	private Paint circlePaint;
	/**
	 * Starts as "A" and changes on a matched touch or through setSectionHeader.
	 */
	private String sectionHeader;

	private RecyclerView recyclerView;
	private Adapter adapter;
	
	/**
	 * One row in pixels, shared by onDraw and getSectionIndex so a touched slot matches the drawn
	 * letter.
	 */
	private float itemHeight;
	
	/**
	 * Resolved on the first touch and then kept, so a later setAdapter does not replace it.
	 */
	private SectionIndexer sectionIndexer;

	public RecyclerViewSidebar(Context context) {
		this(context, null);
	}

	public RecyclerViewSidebar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RecyclerViewSidebar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {
		sections = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y","Z","#"};// 要显示的字符
		sectionHeader = sections[0];
		textPaint = new Paint(Paint.FAKE_BOLD_TEXT_FLAG);// 绘制字母
		textPaint.setAntiAlias(true);
		textPaint.setColor(0xff666666);
		textPaint.setTypeface(Typeface.DEFAULT);
		textPaint.setTextAlign(Align.CENTER);
		textPaint.setTextSize(DensityUtil.dip2px(context, 10));
		
		circlePaint = new Paint();
		circlePaint.setAntiAlias(true);
		circlePaint.setColor(0xfffb8720);
		
		itemHeight = DensityUtil.dip2px(context, 16);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float center = getWidth() / 2;
		for (int i = sections.length - 1; i > -1; i--) {
			if (sections[i].equals(sectionHeader)) {
				textPaint.setColor(Color.WHITE);
				// 显示焦点
				canvas.drawCircle(center, itemHeight * (i + 1) - textPaint.getTextSize() / 3, itemHeight / 2 , circlePaint);
			} else {
				textPaint.setColor(0xff666666);
			}
			// The baseline sits at the bottom of slot i: with 16dp rows, "C" (i=2) has its
			// baseline at 48dp, and the circle centre is raised a third of the text size from
			// there.
			canvas.drawText(sections[i], center, itemHeight * (i + 1), textPaint);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// This local shadows the float field and uses the same 16dp, so the wanted height is 27 ×
		// 16dp = 432dp.
		int itemHeight = DensityUtil.dip2px(context, 16);
		int heightTotal = itemHeight * sections.length;

		int itemWidth = DensityUtil.dip2px(context, 50);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// A wrap_content side gets 50dp of width or the full letter stack as height; if neither
		// side is AT_MOST, the size from super.onMeasure stays.
		if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
			setMeasuredDimension(itemWidth, heightTotal);
		} else if (widthMode == MeasureSpec.AT_MOST) {
			setMeasuredDimension(itemWidth, heightSize);
		} else if (heightMode == MeasureSpec.AT_MOST) {
			setMeasuredDimension(widthSize, heightTotal);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// All four handled actions return true so the rest of the gesture keeps coming to this
		// view.
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				setHeaderTextAndScroll(event);
				return true;
			case MotionEvent.ACTION_DOWN:
				setHeaderTextAndScroll(event);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				setBackgroundColor(Color.TRANSPARENT);
				return true;
			default:
				break;
		}
		return super.onTouchEvent(event);
	}

	private void setHeaderTextAndScroll(MotionEvent event) {
		if (recyclerView == null) {
			throw new RuntimeException("you not set RecyclerView");
		}
		
		float currentY = event.getY();
		int index = getSectionIndex(currentY);
		String sectionHeader = sections[index];
		Adapter adapter = this.adapter != null ? this.adapter : recyclerView.getAdapter();
		if (sectionIndexer == null) {
			if (adapter instanceof SectionIndexer) {
				sectionIndexer = (SectionIndexer) adapter;
			} else {
				throw new RuntimeException("adapter does not implement SectionIndexer interface");
			}
		}
		try {
			// If this cast or anything else in the block fails, the exception is printed and the
			// highlight is left unchanged.
			String[] sections = (String[]) sectionIndexer.getSections();
			for (int i = sections.length - 1; i > -1; i--) {
				// Example: a section at position 10 in a 50-item indexed adapter, shown inside a
				// 52-item wrapper, scrolls to 12. If no label matches, nothing scrolls, but the
				// view still redraws.
				if (sections[i].equals(sectionHeader)) {
					// The list may show the indexed adapter under header rows (a HeaderWrapper): skip them.
					recyclerView.smoothScrollToPosition(sectionIndexer.getPositionForSection(i) + recyclerView.getAdapter().getItemCount() - adapter.getItemCount());
					this.sectionHeader = sectionHeader;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		invalidate();
	}

	private int getSectionIndex(float currentY) {
		// Example: with 16dp rows, Y = 40dp gives 2 ("C"); touches above or below the bar clamp to
		// "A" or "#".
		int index = (int) (currentY / itemHeight);
		if (index < 0) {
			index = 0;
		}
		if (index > sections.length - 1) {
			index = sections.length - 1;
		}
		return index;
	}

	/**
	 * Set this before the first touch when the RecyclerView holds a wrapper around the indexed
	 * adapter, since the indexer is cached then.
	 */
	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
	}

	public void setRecyclerView(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
	}

	/**
	 * A value not found in sections leaves no letter highlighted.
	 */
	public void setSectionHeader(String sectionHeader) {
		this.sectionHeader = sectionHeader;
		invalidate();
	}
}
