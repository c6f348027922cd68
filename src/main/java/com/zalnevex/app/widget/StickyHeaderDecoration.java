/*
 * Draws section headers above RecyclerView items and keeps the current section's header pinned at
 * the top of the list. getItemOffsets reserves headerHeight pixels above each item whose header
 * text differs from the previous item's. onDrawOver paints a header into each visible gap, either
 * as a filled rectangle with text or as the bitmap of a view from the HeaderViewProvider. It then
 * draws the pinned header for the first visible child and pushes it up as the next section
 * arrives. The header positions recorded while drawing let a tap be mapped back to an adapter
 * position for the click listener.
 */
package com.zalnevex.app.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Simple sticky headers for RecyclerView.
 * To use, extend this class and implement getHeaderText method.
 */
public abstract class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
	/**
	 * Gap height in pixels; when a provider is set, it is replaced once by the measured height of
	 * that provider's header view for position 0.
	 */
	private int headerHeight = 52;
	private int titleMarginLeft = 30;

	private int textSize = 30;
	private int textColor = 0xFF3E3E3E;
	private boolean boldText;
	private int backgroundColor = 0xFFFCFCFC;

	private Paint textPaint;
	private Paint backgroundPaint;
	/**
	 * Offset from a header's vertical center to the text baseline that centers the text; zero
	 * means it has not been computed yet.
	 */
	private float textBaseline;
	private GestureDetector gestureDetector;
	private String stickyTitle;
	private HeaderViewProvider headerViewAdapter;
	private boolean headerHeightMeasured=false;

	/**
	 * Adapter position of each inline header drawn in the last pass, mapped to that item's top,
	 * which is the header's bottom edge. Rebuilt every frame for tap hit-testing.
	 */
	private SparseArray<Integer> headerTops = new SparseArray<>(); //to find header by clicks
	/**
	 * Header views keyed by adapter position, each created and laid out once and afterwards drawn
	 * from its drawing cache.
	 */
	private SparseArray<View> headerViewCache=new SparseArray<>();   //header view cache


	public interface HeaderViewProvider{

		View createHeaderView(int position);
	}


	private OnHeaderClickListener headerClickListener;

	/**
	 * The paints take the field defaults here, and each setter below updates both the field and
	 * its paint.
	 */
	public StickyHeaderDecoration() {
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setFakeBoldText(boldText);

		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setColor(backgroundColor);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		// Example: ascent -28 and descent 8 give (28 + 8) / 2 - 8 = 10, so text drawn at center +
		// 10 sits vertically centered.
		if (textBaseline == 0) { //it happens only once
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			textBaseline = ((-fm.ascent + fm.descent) / 2) - fm.descent;
		}

		// measure height if set custom header view
		if(headerViewAdapter!=null&&!headerHeightMeasured){
			View headerView=headerViewAdapter.createHeaderView(0);
			headerView.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
			headerHeight=headerView.getMeasuredHeight();
			headerHeightMeasured=true;
		}

		int position = parent.getChildAdapterPosition(view);
		String text = getHeaderText(position);
		if (text != null) {
			// Only section starts get an offset. For header texts A, A, B, positions 0 and 2 get
			// the gap and position 1 does not. A null text means no header and no gap.
			if (position == 0 || !text.equals(getHeaderText(position - 1))) { //don't add offset for items with same header
				outRect.top = headerHeight;
			}
		}
	}

	@Override
	public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
		super.onDrawOver(canvas, parent, state);

		//to find header by clicks
		if (gestureDetector == null) {
			gestureDetector = new GestureDetector(parent.getContext(), gestureListener);
			parent.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			});
		}

		// Cleared each pass so that only headers currently on screen can be tapped.
		headerTops.clear();
		int lastHeaderTop=0;

		final int count = parent.getChildCount();
		final int left = parent.getLeft() + parent.getPaddingLeft();
		final int right = parent.getRight() - parent.getPaddingRight();
		int firstPosition=0;
		for (int layoutPos = 0; layoutPos < count; layoutPos++) {
			View view = parent.getChildAt(layoutPos);
			int adapterPosition = parent.getChildAdapterPosition(view);
			String text = getHeaderText(adapterPosition);

			//save topmost position for sticky header
			if(layoutPos==0){
				stickyTitle=text;
				firstPosition=adapterPosition;
			}

			if (text != null) { // check for null
				// The item's top is the bottom of its header gap, so the header occupies top -
				// headerHeight to top.
				int top = view.getTop() + parent.getPaddingTop();
				if (adapterPosition != 0 && text.equals(getHeaderText(adapterPosition - 1))) continue;//skip same headers

				if(headerViewAdapter!=null){
					View headerView;
					// Laying the view out at full width and headerHeight makes its drawing cache a
					// bitmap of exactly the header size.
					if(headerViewCache.get(adapterPosition)==null) {
						//creating header views
						headerView = headerViewAdapter.createHeaderView(adapterPosition);
						headerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
						headerView.setDrawingCacheEnabled(true);
						headerView.layout(0,0,right,headerHeight);
						headerViewCache.put(adapterPosition,headerView);
						canvas.drawBitmap(headerView.getDrawingCache(), left, top - headerHeight, null);
					}else{
						headerView=headerViewCache.get(adapterPosition);
						canvas.drawBitmap(headerView.getDrawingCache(), left, top - headerHeight, null);
					}
					//TODO, View has background color, need to overwrite by this
					headerView.setBackgroundColor(backgroundColor);
				}else{
					canvas.drawRect(left, top - headerHeight, right, top, backgroundPaint);
					canvas.drawText(text, titleMarginLeft + left, top - headerHeight / 2 + textBaseline, textPaint);
				}

				//move header
				if(headerHeight<top&&top<=headerHeight*2){
					lastHeaderTop=top-headerHeight*2;
				}

				//add top header view's adapter position and bounds
				headerTops.put(adapterPosition, top);
			}
		}

		//draw top overlay, short movement
		if (stickyTitle != null) {
			// save and restore keep the slide translation from leaking into later drawing on the
			// canvas.
			canvas.save();
			canvas.translate(0, lastHeaderTop);

			if(headerViewAdapter!=null){
				View headerView=null;
				// The cache is keyed by the first visible item's position, so each item that
				// reaches the top gets its own header view, even mid-section.
				if(headerViewCache.get(firstPosition)==null){
					//creating header views
					headerView = headerViewAdapter.createHeaderView(firstPosition);
					headerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					headerView.setDrawingCacheEnabled(true);
					headerView.layout(0,0,right,headerHeight);
					headerViewCache.put(firstPosition,headerView);
					canvas.drawBitmap(headerView.getDrawingCache(), left, 0, null);
				}else{
					headerView=headerViewCache.get(firstPosition);
					canvas.drawBitmap(headerView.getDrawingCache(), left, 0, null);
				}
			}else{
				canvas.drawRect(left, 0, right, headerHeight, backgroundPaint);
				canvas.drawText(stickyTitle, titleMarginLeft + left, headerHeight / 2 + textBaseline, textPaint);
			}

			canvas.restore();
			// Called every frame with the pinned title; the base implementation does nothing, and
			// subclasses can override it.
			setHeaderText(stickyTitle);
		}
	}

	/**
	 * Return null for items without a header. Consecutive items with equal text form one section
	 * under a single header.
	 */
	public abstract String getHeaderText(int pos);

	/**
	 * The header height and the measured flag are not reset, so a new provider keeps the
	 * previously measured height.
	 */
	public void reset(){
		//clear cache
		headerViewCache.clear();
		headerTops.clear();
		//reset header click listener
		setOnHeaderClickListener(null);
		//reset adapter
		setHeaderViewAdapter(null);
	}

	public void setHeaderViewAdapter(HeaderViewProvider adapter) {
		this.headerViewAdapter=adapter;
	}
	public void setOnHeaderClickListener(OnHeaderClickListener listener) {
		this.headerClickListener = listener;
	}

	public interface OnHeaderClickListener {
		void onHeaderClick(int adapterPosition);
	}

	public void setHeaderText(String headerText) {
	}

	//properties
	public void setBoldText(boolean boldText) {
		this.boldText = boldText;
		textPaint.setFakeBoldText(boldText);
	}

	public void setHeaderHeight(int headerHeight) {
		this.headerHeight = headerHeight;
	}

	public void setTitleMarginLeft(int titleMarginLeft) {
		this.titleMarginLeft = titleMarginLeft;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
		textPaint.setTextSize(this.textSize);
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		textPaint.setColor(textColor);
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
		backgroundPaint.setColor(backgroundColor);
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			int pos = -1;
			for (int i = 0; i < headerTops.size(); i++) {
				int headerTop = headerTops.valueAt(i);
				float touchY = event.getY();

				// A tap hits when its y lies in a header's band [top - headerHeight, top]. The
				// lowest matching adapter position wins, and the event is consumed even when no
				// listener is set.
				if (headerTop - headerHeight <= touchY && touchY <= headerTop) {
					pos = headerTops.keyAt(i);
					if (headerClickListener != null)
						headerClickListener.onHeaderClick(pos);
					return true;
				}
			}
			return false;
		}
	};
}
