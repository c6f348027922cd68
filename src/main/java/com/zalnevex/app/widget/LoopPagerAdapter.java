package com.zalnevex.app.widget;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

/**
 * PagerAdapter that loops over getRealCount() items; positions are wrapped by the subclass, and
 * views of destroyed pages are handed back for reuse
 */
public abstract class LoopPagerAdapter<V extends ViewPager> extends PagerAdapter {
	private static final int LOOPS = 1000;
	private final V pager;
	private final LinkedList<View> recycled = new LinkedList<>();

	public LoopPagerAdapter(V pager) {
		this.pager = pager;
	}

	public abstract int getRealCount();

	public abstract View instantiateItem(View view, ViewGroup container, int position);

	@Override
	public int getCount() {
		return getRealCount() > 1 ? getRealCount() * LOOPS : getRealCount();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = instantiateItem(recycled.poll(), container, position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		recycled.add((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	// Every page is rebound after a data change.
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	// The pager starts in the middle, at the first item, so it can be swiped both ways.
	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
		if (pager.getCurrentItem() == 0 && getRealCount() > 1) {
			pager.post(() -> pager.setCurrentItem(LOOPS / 2 * getRealCount(), false));
		}
	}
}
