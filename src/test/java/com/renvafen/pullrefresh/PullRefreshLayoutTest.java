package com.renvafen.pullrefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renvafen.pullrefresh.listener.PullRefreshListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PullRefreshLayoutTest {
    @Test
    public void autoRefreshCallsTheListenerAndFinishStops() {
        final PullRefreshLayout layout = new PullRefreshLayout(RuntimeEnvironment.getApplication());
        final int[] calls = {0};
        layout.setPullRefreshListener(new PullRefreshListener() {
            @Override
            public void onRefresh() {
                calls[0]++;
                layout.finishRefresh();
            }
        });
        layout.autoRefresh();
        assertTrue(layout.isRefreshing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls[0]);
        assertFalse(layout.isRefreshing());
    }
}
