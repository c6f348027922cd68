/*
 * Covers the home feed. Seeded cars, a video and a wanted post must all appear, and a pull refresh
 * must show new data without losing the banner position. Rows in each section must open their
 * pages. The static helpers are shared with other tests: top reads the fragment in the content
 * frame, row forces a tall layout so any adapter position has a view, and tap opens a row's page,
 * records it and pops back.
 */
package com.zalnevex.app.ui.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import com.renvafen.pullrefresh.PullRefreshLayout;
import com.zalnevex.app.R;
import com.zalnevex.app.TestApp;
import com.zalnevex.app.ui.LoginActivity;
import com.zalnevex.app.ui.MainActivity;
import com.zalnevex.app.ui.cars.CarDetailFragment;
import com.zalnevex.app.ui.cars.CarPlayFragment;
import com.zalnevex.app.ui.web.WebViewFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {
    public static Fragment top(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fl_content);
    }

    /** Taps row i of the list, then returns the page it opened and goes back. */
    static Fragment tap(MainActivity a, RecyclerView rv, int i) {
        row(rv, i).performClick();
        TestApp.idle(300);
        Fragment f = top(a);
        // Popping returns to the feed, so the next tap finds the same lists.
        a.pop();
        TestApp.idle(300);
        return f;
    }

    /** Row i of the list, laid out tall enough to hold it. */
    public static View row(RecyclerView rv, int i) {
        // Measuring and laying out at 1080 by 20000 pixels binds every row of a list this size;
        // without it, findViewHolderForAdapterPosition returns null for rows off screen and the
        // next call throws.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    static String texts(MainActivity a) {
        return TestApp.texts(a.getWindow().getDecorView());
    }

    /** The home feed shows each section from the server, reloads on pull (the banner dot kept), and its rows and menu open their pages; a row's 询底价 asks for a login, after which the rows drop it. */
    @Test
    public void homeFeedShowsSectionsRefreshesAndOpensPages() {
        String u = Seed.user("13900003001");
        Seed.car(u, 9, "成品车J3");
        Seed.car(u, 1, "二手车J3");
        Seed.video(u, "视频J3", "b1", "m1");
        Seed.want(u, "求购J3");
        MainActivity a = TestApp.start();
        // The sections load separately, so the test waits until each seeded title and the report
        // entry are in the window's text.
        assertTrue(texts(a), TestApp.waitUntil(() -> texts(a).contains("成品车J3")
                && texts(a).contains("视频J3") && texts(a).contains("求购J3") && texts(a).contains("重卡销量月报")));
        RecyclerView list = (RecyclerView) a.findViewById(R.id.rv_index);
        assertTrue(TestApp.waitUntil(() -> TestApp.texts(row(list, 1)).contains("二手车J3")));
        android.support.v4.view.ViewPager loop = (android.support.v4.view.ViewPager) a.findViewById(R.id.vp_index_loop);
        assertTrue(loop.getAdapter().getCount() > 0);
        assertTrue(((RecyclerView) a.findViewById(R.id.rv_menu_list)).getAdapter().getItemCount() >= 9);
        // Moves the banner one page on without animation, so the refresh can be checked for
        // keeping the position.
        loop.setCurrentItem(loop.getCurrentItem() + 1, false);
        ViewGroup dots = (ViewGroup) a.findViewById(R.id.ll_dot_group);
        // The current first dot is kept to tell when the refresh has replaced the dot views.
        View dot = dots.getChildAt(0);
        Seed.car(u, 1, "二手车J3新");
        ((PullRefreshLayout) a.findViewById(R.id.pr_layout)).startRefresh();
        // Waits for both the new used car in row 1 and a replaced dot view, meaning the banners
        // were loaded again.
        assertTrue(TestApp.waitUntil(() -> TestApp.texts(row(list, 1)).contains("二手车J3新") && dots.getChildAt(0) != dot));
        // the banners came again: the lit dot is still the page's
        assertEquals(1, loop.getCurrentItem() % 2);
        // The second dot's background is opaque white, marking it as the lit one after the
        // refresh.
        assertEquals(0xFFFFFFFF, ((GradientDrawable) dots.getChildAt(1).getBackground()).getColor().getDefaultColor());
        Fragment news = tap(a, (RecyclerView) a.findViewById(R.id.rv_news_list), 0);
        // News rows open a web page whose URL carries the h5/news?id= path.
        assertTrue(news.getArguments().getString("url"), news instanceof WebViewFragment && news.getArguments().getString("url").contains("h5/news?id="));
        assertTrue(tap(a, (RecyclerView) a.findViewById(R.id.rv_reco_list), 0) instanceof CarDetailFragment);
        Fragment play = tap(a, (RecyclerView) a.findViewById(R.id.rv_video_list), 0);
        assertTrue(play instanceof CarPlayFragment);
        assertNotNull(play.getArguments().getString("video_url"));
        Fragment car = tap(a, list, 1);
        assertTrue(car instanceof CarDetailFragment);
        assertNotNull(car.getArguments().getString("car_id"));
        // Logged out, 询底价 starts LoginActivity; after logging in, the row no longer shows it.
        row(list, 1).findViewById(R.id.tv_consult_price).performClick();
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        TestApp.login("13900003002");
        TestApp.idle(300);
        assertFalse(TestApp.texts(row(list, 1)), TestApp.texts(row(list, 1)).contains("询底价"));
        // the menu's 二手车 opens the used-truck tab
        com.zalnevex.app.ui.person.Pages.row((RecyclerView) a.findViewById(R.id.rv_menu_list), "二手车").performClick();
        TestApp.idle(500);
        assertTrue(a.findViewById(R.id.btn_container_used).isSelected());
    }
}
