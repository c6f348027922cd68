package com.renvafen.pullrefresh;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.renvafen.pullrefresh.listener.PullRefreshListener;

/**
 * 下拉刷新布局: pulling down or autoRefresh shows the indicator and calls the listener's onRefresh.
 */
public class PullRefreshLayout extends SwipeRefreshLayout {
    private PullRefreshListener listener;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (listener != null) listener.onRefresh();
            }
        });
    }

    public void setPullRefreshListener(PullRefreshListener listener) {
        this.listener = listener;
    }

    public void autoRefresh() {
        setRefreshing(true);
        // Through the main looper, so that a layout not yet attached still starts the load.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onRefresh();
            }
        });
    }

    public void startRefresh() {
        autoRefresh();
    }

    public void finishRefresh() {
        setRefreshing(false);
    }

    public void stopRefresh() {
        finishRefresh();
    }
}
