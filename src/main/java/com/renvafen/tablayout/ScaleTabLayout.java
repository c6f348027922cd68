package com.renvafen.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvafen.tablayout.callback.OnTabListener;

/**
 * 标签栏: one title per ViewPager page; the selected title is drawn larger, a tap switches the page.
 */
public class ScaleTabLayout extends HorizontalScrollView {
    private static final float TEXT_SIZE = 15;
    private static final float SELECTED_TEXT_SIZE = 18;
    private final LinearLayout tabs;
    private ViewPager viewPager;
    private OnTabListener listener;
    private int currentTab;

    public ScaleTabLayout(Context context) {
        this(context, null);
    }

    public ScaleTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        tabs.removeAllViews();
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            TextView title = new TextView(getContext());
            title.setText(viewPager.getAdapter().getPageTitle(i));
            title.setGravity(Gravity.CENTER);
            title.setPadding(pad, 0, pad, 0);
            final int position = i;
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == currentTab && listener != null) listener.onTabReselect(position);
                    setCurrentTab(position);
                }
            });
            tabs.addView(title, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(viewPager.getCurrentItem());
    }

    public void setOnTabListener(OnTabListener listener) {
        this.listener = listener;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(int tab) {
        select(tab);
        if (viewPager != null && viewPager.getCurrentItem() != tab) viewPager.setCurrentItem(tab);
    }

    public TextView getTitle(int tab) {
        return (TextView) tabs.getChildAt(tab);
    }

    private void select(int tab) {
        boolean changed = tab != currentTab;
        currentTab = tab;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView title = getTitle(i);
            title.setTextSize(i == tab ? SELECTED_TEXT_SIZE : TEXT_SIZE);
            title.setTextColor(i == tab ? Color.BLACK : Color.GRAY);
        }
        View selected = tabs.getChildAt(tab);
        if (selected != null) smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
        if (changed && listener != null) listener.onTabSelect(tab);
    }
}
