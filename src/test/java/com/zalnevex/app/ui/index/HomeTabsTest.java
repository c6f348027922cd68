/*
 * Tests the home screen's sub-tabs: the video feed, news, recommended cars and wanted posts.
 * subTab reaches a tab by selecting it on HomeFragment. rows scrolls a list until its item count
 * stops growing and returns the row texts. serverDown points the client at a dead port while a
 * block runs. Each test seeds data on the test server first, then checks paging order, uniqueness,
 * error recovery, the configured news URL or the publish flow.
 */
package com.zalnevex.app.ui.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import com.zalnevex.app.CarApplication;
import com.zalnevex.app.R;
import com.zalnevex.app.TestApp;
import com.zalnevex.app.ui.MainActivity;
import com.zalnevex.app.ui.cars.CarDetailFragment;
import com.zalnevex.app.ui.cars.CarPlayFragment;
import com.zalnevex.app.ui.cars.PostPubFragment;
import com.zalnevex.app.ui.home.HomeFragment;
import com.zalnevex.app.ui.main.MainFragment;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
    /** Home's sub-tab i, as a tap on its title selects it. */
    public static <T extends Fragment> T subTab(MainActivity a, int i, Class<T> c) {
        // MainFragment is looked up with its class name as tag, and HomeFragment among its
        // children; if no HomeFragment is attached, setCurrentTab throws.
        MainFragment main = (MainFragment) a.getSupportFragmentManager().findFragmentByTag(MainFragment.class.getName());
        HomeFragment home = null;
        for (Fragment f : main.getChildFragmentManager().getFragments()) if (f instanceof HomeFragment) home = (HomeFragment) f;
        home.setCurrentTab(i);
        TestApp.idle(500);
        // After the switch, the tab's fragment is searched among HomeFragment's children; an
        // AssertionError naming the class is thrown if it is absent.
        for (Fragment f : home.getChildFragmentManager().getFragments()) if (c.isInstance(f)) return c.cast(f);
        throw new AssertionError(c.getSimpleName());
    }

    /** The texts of the rows of a list (its footer left out), after scrolling to its end loads every page. */
    public static List<String> rows(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        int n = -1;
        // Binding the last item asks for the next page, and the loop stops when a pass leaves the
        // count unchanged. For example, a count of 11 grows to 13 after row 10 is bound, stays 13
        // on the next pass, and rows 0 to 11 are returned.
        while (n != rv.getAdapter().getItemCount()) {
            n = rv.getAdapter().getItemCount();
            HomeFeedTest.row(rv, n - 1);
            TestApp.idle(400);
        }
        // The last item is the footer, so only the first n - 1 are read.
        for (int i = 0; i < n - 1; i++) out.add(TestApp.texts(HomeFeedTest.row(rv, i)));
        return out;
    }

    /**
     * Index of the first row containing text, or -1 when none does.
     */
    static int indexOf(List<String> rows, String text) {
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).contains(text)) return i;
        return -1;
    }

    /** The video feed pages by autoId: its pages follow one another, newest first, no row twice; a row opens the player. */
    @Test
    public void videoFeedPagesByAutoIdAndOpensPlayer() {
        String u = Seed.user("13900004001");
        // Twelve videos, a to l, are seeded in that order; row i must hold letter l minus i, so l
        // comes first and a last.
        for (int i = 0; i < 12; i++) Seed.video(u, "视频J4-" + (char) ('a' + i), "b2", "m2");
        MainActivity a = TestApp.start();
        VideoFragment v = subTab(a, 1, VideoFragment.class);
        RecyclerView rv = v.getView().findViewById(R.id.rv_video_list);
        // Waits until the first page is bound before paging through the rest.
        assertTrue(TestApp.waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 10));
        List<String> rows = rows(rv);
        for (int i = 0; i < 12; i++) assertEquals(rows.toString(), i, indexOf(rows, "视频J4-" + (char) ('l' - i)));
        // A set of the row texts equal in size to the list shows that no row appears twice across
        // pages.
        assertEquals(rows.size(), new java.util.HashSet<>(rows).size());
        HomeFeedTest.row(rv, 0).performClick();
        TestApp.idle(300);
        Fragment play = HomeFeedTest.top(a);
        assertTrue(play instanceof CarPlayFragment);
        // The first row, the newest video, passes the player a URL ending in its title and .mp4.
        assertTrue(play.getArguments().getString("video_url").endsWith("视频J4-l.mp4"));
    }

    /** The news tab opens the configured URL in its web view. */
    @Test
    public void newsTabOpensConfiguredUrl() {
        MainActivity a = TestApp.start();
        assertTrue(TestApp.waitUntil(() -> CarApplication.Companion.getInstance().getAppConfig() != null));
        NewsFragment n = subTab(a, 2, NewsFragment.class);
        String url = CarApplication.Companion.getInstance().getAppConfig().getNewurl();
        // The configured URL points at the test server, and the web view must have loaded exactly
        // that URL.
        assertTrue(url, url.startsWith(TestApp.server().baseUrl()));
        WebView w = n.getMContent();
        assertEquals(url, Shadows.shadowOf(w).getLastLoadedUrl());
    }

    /** Runs r with the app's requests sent to a loopback port where nothing listens, as if the server were stopped. */
    static void serverDown(Runnable r) throws Exception {
        // The client's static retrofit field is cleared before and after r, which the test relies
        // on for requests to pick up the changed URL.
        java.lang.reflect.Field retrofit = com.zalnevex.app.network.RetrofitClient.class.getDeclaredField("retrofit");
        retrofit.setAccessible(true);
        String up = System.getProperty("api.base.url");
        // Binding port 0 on loopback takes a free port; closing the socket at the end of the try
        // leaves nothing listening there, so requests fail to connect.
        try (java.net.ServerSocket s = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            System.setProperty("api.base.url", "http://127.0.0.1:" + s.getLocalPort() + "/");
        }
        retrofit.set(null, null);
        // The base URL is restored in finally, even when r throws, so later steps reach the
        // server.
        try { r.run(); } finally { System.setProperty("api.base.url", up); retrofit.set(null, null); }
    }

    /** The recommended tab lists the dealers' cars, pages, and opens a car; after a further page failed, one pull-to-refresh shows the first page and paging goes on. */
    @Test
    public void recommendedListsPagesAndOpensCar() throws Exception {
        // Eleven cars come from the dealer number and one from a plain user; only the dealer's
        // should be listed.
        String dealer = Seed.user("13900000002"), plain = Seed.user("13900008001");
        String id = Seed.car(dealer, 1, "推荐J8-0");
        for (int i = 1; i < 11; i++) Seed.car(dealer, 1, "推荐J8-" + i);
        Seed.car(plain, 1, "普通J8");
        MainActivity a = TestApp.start();
        RecoFragment r = subTab(a, 3, RecoFragment.class);
        RecyclerView rv = r.getView().findViewById(R.id.rv_car_list);
        assertTrue(TestApp.waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 10));
        serverDown(() -> {
            // Binding row 10, the last of the first page, asks for the next page while requests
            // cannot connect, and the failure shows a toast.
            HomeFeedTest.row(rv, 10);
            assertTrue(TestApp.waitUntil(() -> TestApp.toast() != null));
        });
        Seed.car(dealer, 1, "推荐J8-11");
        ((com.renvafen.pullrefresh.PullRefreshLayout) r.getView().findViewById(R.id.pr_layout)).autoRefresh();
        // After the refresh, the newest car, J8-11, heads the list, showing the first page was
        // reloaded.
        assertTrue(TestApp.waitUntil(() -> TestApp.texts(HomeFeedTest.row(rv, 0)).contains("推荐J8-11")));
        List<String> rows = rows(rv);
        // Twelve dealer cars, newest first, put J8-0 at index 11, with no duplicates and the plain
        // user's car absent, so paging resumed after the failed request.
        assertEquals(rows.toString(), 11, indexOf(rows, "推荐J8-0"));
        assertEquals(rows.size(), new java.util.HashSet<>(rows).size());
        assertEquals(-1, indexOf(rows, "普通J8"));
        // Row 11 is J8-0, whose id was kept from seeding, so the opened page must carry that
        // car_id.
        HomeFeedTest.row(rv, 11).performClick();
        TestApp.idle(300);
        Fragment car = HomeFeedTest.top(a);
        assertTrue(car instanceof CarDetailFragment);
        assertEquals(id, car.getArguments().getString("car_id"));
    }

    /**
     * Taps the row at index in the option list of the newest dialog, then idles briefly.
     */
    static void pick(int index) {
        Dialog d = ShadowDialog.getLatestDialog();
        RecyclerView rv = d.findViewById(R.id.rv_pub_params);
        HomeFeedTest.row(rv, index).performClick();
        TestApp.idle(100);
    }

    /** A logged-in user publishes a wanted-to-buy post and finds it in the list; with no city located, one is asked for. */
    @Test
    public void publishesWantedPostAndFindsIt() {
        TestApp.login("13900017001");
        System.setProperty("amap.city", "火星市"); // a located city that the city list lacks
        MainActivity a;
        try { a = TestApp.start(); } finally { System.clearProperty("amap.city"); }
        PostFragment posts = subTab(a, 4, PostFragment.class);
        posts.getView().findViewById(R.id.btn_post_publish).performClick();
        TestApp.idle(500);
        PostPubFragment pub = (PostPubFragment) HomeFeedTest.top(a);
        TextView city = pub.getView().findViewById(R.id.tv_select_city);
        // The brand tap is retried until the dialog shows its option list, as the options may not
        // be loaded yet.
        assertTrue(TestApp.waitUntil(() -> {
            pub.getView().findViewById(R.id.fl_select_brand).performClick();
            return ShadowDialog.getLatestDialog().findViewById(R.id.rv_pub_params) != null;
        }));
        TestApp.idle(300);
        // The located city is not in the city list, so the trade city starts empty.
        assertEquals("", city.getText().toString());
        // Brand row 1, then model row 0; the year dialog is confirmed with its default range.
        pick(1);
        pub.getView().findViewById(R.id.fl_select_model).performClick();
        pick(0);
        pub.getView().findViewById(R.id.fl_select_year).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        ((EditText) pub.getView().findViewById(R.id.et_car_amount)).setText("3");
        ((EditText) pub.getView().findViewById(R.id.et_car_phone)).setText("13700017001");
        pub.getView().findViewById(R.id.btn_submit).performClick();
        // Submitting without a trade city is refused with this toast.
        assertEquals("请选择交易地", TestApp.toast());
        pub.getView().findViewById(R.id.fl_select_city).performClick();
        TestApp.idle(1500);
        com.zalnevex.app.ui.cars.Cars.tap(HomeFeedTest.top(a).getView(), "青岛");
        // Tapping 青岛 on the city page fills the field with province and city.
        assertEquals("山东青岛", city.getText().toString());
        pub.getView().findViewById(R.id.btn_submit).performClick();
        assertTrue(TestApp.waitUntil(() -> HomeFeedTest.top(a) instanceof MainFragment));
        assertEquals("求购发布成功", TestApp.toast());
        com.renvafen.pullrefresh.PullRefreshLayout pr = posts.getView().findViewById(R.id.pr_layout);
        // Refresh, idle briefly so it starts, then wait for it to end before reading the list.
        pr.startRefresh();
        TestApp.idle(100);
        assertTrue(TestApp.waitUntil(() -> !pr.isRefreshing()));
        RecyclerView rv = posts.getView().findViewById(R.id.rv_post_list);
        List<String> rows = rows(rv);
        // The new post's row text comes from the brand and model picks and the amount 3, with the
        // default year range 2010-2020.
        assertTrue(rows.toString(), indexOf(rows, "求购东风牵引车 3台") >= 0);
        String row = rows.get(indexOf(rows, "求购东风牵引车 3台"));
        assertTrue(row, row.contains("求购东风牵引车 3台") && row.contains("2010-2020"));
    }
}
