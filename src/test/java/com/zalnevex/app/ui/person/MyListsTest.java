/*
 * Covers four lists under Mine: browsing history, favourites, messages and videos. Data is seeded
 * through the server's API before MainActivity opens. Each test logs in its own phone number,
 * opens its page by menu label with Pages.openMenu, finds rows by title, and then checks both the
 * screen and the server. The history test also holds the server's monitor so that a cached page is
 * shown before the network reply.
 */
package com.zalnevex.app.ui.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import com.zalnevex.app.R;
import com.zalnevex.app.TestApp;
import com.zalnevex.app.UserManager;
import com.zalnevex.app.ui.MainActivity;
import com.zalnevex.app.ui.cars.CarDetailFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyListsTest {
    /**
     * Read on each call, because login happens at the start of each test and sets the current
     * user.
     */
    private static String me() { return UserManager.INSTANCE.getUserId(); }

    /** Browsing history (type 0, not calls) pages past ten rows, opens a car, a row is removed by its swipe action, and a second opening lists each record once. */
    @Test
    public void historyPagesOpensAndRemoves() {
        TestApp.login("13900000128");
        String first = null;
        // Eleven type-0 records, one more than a page of ten, so showing them all needs a second
        // page.
        for (int i = 0; i < 11; i++) {
            String id = Pages.addCar("看过的车128-" + i);
            if (i == 0) first = id;
            Pages.api("cat/tel/add/record", "userId", me(), "carId", id, "type", "0");
        }
        // A type-1 record on another car, which the history list must not show.
        Pages.api("cat/tel/add/record", "userId", me(), "carId", Pages.addCar("打过电话的车128"), "type", "1");
        MainActivity a = Pages.mine();
        MyRecordFragment f = Pages.openMenu(a, "浏览记录", MyRecordFragment.class);
        RecyclerView rv = (RecyclerView) f.getView().findViewById(R.id.rv_record_list);
        Pages.row(rv, "看过的车128-0");
        assertFalse(TestApp.texts(rv).contains("打过电话的车128"));
        // Tapping the main part of a swipe row opens CarDetailFragment with that row's car id.
        Pages.row(rv, "看过的车128-0").findViewById(R.id.ll_swipe_main).performClick();
        assertEquals(first, Pages.waitTop(a, CarDetailFragment.class).getArguments().getString("car_id"));
        a.onBackPressed();
        Pages.waitTop(a, MyRecordFragment.class);
        // The swipe delete button removes the row; layout is run again before the texts are read.
        Pages.row(rv, "看过的车128-5").findViewById(R.id.tv_swipe_delete).performClick();
        Pages.layout(rv);
        assertFalse(TestApp.texts(rv).contains("看过的车128-5"));
        // Opened again, the network's first page replaces the cached one: the 11 records once each, and the footer.
        a.onBackPressed();
        RecyclerView again;
        // While this block holds the server object's monitor, a server that synchronizes on itself
        // cannot answer, so the cached page is bound before the network page arrives.
        synchronized (TestApp.server()) { // the server answers once the cached page shows and its footer is bound
            again = (RecyclerView) Pages.openMenu(a, "浏览记录", MyRecordFragment.class).getView().findViewById(R.id.rv_record_list);
            TestApp.waitUntil(() -> { Pages.layout(again); return again.getAdapter() != null; });
        }
        // The idle and the second check that follow show that the count stays at 12, so a later
        // reply does not append duplicates.
        TestApp.waitUntil(() -> { Pages.layout(again); return again.getAdapter().getItemCount() == 12; });
        TestApp.idle(1000);
        assertEquals(12, again.getAdapter().getItemCount());
    }

    /** Favourites open a car, and the swipe action unfavourites it on the server. */
    @Test
    public void favouritesOpenAndUnfavourite() {
        TestApp.login("13900000129");
        String id = Pages.addCar("收藏的车129");
        // Marks the car as a favourite on the server by passing collectOrCancel as true.
        Pages.api("ca/collection/collectOrCancel", "userId", me(), "carId", id, "collectOrCancel", "true");
        MainActivity a = Pages.mine();
        MyCollectFragment f = Pages.openMenu(a, "收藏管理", MyCollectFragment.class);
        RecyclerView rv = (RecyclerView) f.getView().findViewById(R.id.rv_collect_list);
        Pages.row(rv, "收藏的车129").findViewById(R.id.ll_swipe_main).performClick();
        assertEquals(id, Pages.waitTop(a, CarDetailFragment.class).getArguments().getString("car_id"));
        a.onBackPressed();
        Pages.waitTop(a, MyCollectFragment.class);
        Pages.row(rv, "收藏的车129").findViewById(R.id.tv_swipe_delete).performClick();
        // The unfavourite toast appears only after the server replies, so the test waits for it
        // before checking the rows.
        TestApp.waitUntil(() -> "已取消收藏".equals(TestApp.toast()));
        Pages.layout(rv);
        assertFalse(TestApp.texts(rv).contains("收藏的车129"));
        // The server's favourite list must now be empty, because this user had only the one
        // favourite.
        assertEquals(0, Pages.api("ca/collection/myfindCollectionList", "userid", me()).getAsJsonArray().size());
    }

    /** A message on my car is listed; tapping it offers a call, which dials with CALL_PHONE granted and explains when denied. */
    @Test
    public void messageTapCallsWithOrWithoutPermission() {
        TestApp.login("13900000130");
        String id = Pages.addCar("留言的车130");
        // saveMessage carries no user id; the message reaches this user's list through the car id
        // of the car just added.
        Pages.api("car/message/saveMessage", "carId", id, "type", "1", "phone", "13800000130", "message", "还能便宜吗");
        MainActivity a = Pages.mine();
        MyMessageFragment f = Pages.openMenu(a, "留言管理", MyMessageFragment.class);
        RecyclerView rv = (RecyclerView) f.getView().findViewById(R.id.rv_msg_list);
        Application app = RuntimeEnvironment.getApplication();
        // Granted first, so the first tap and confirm start an ACTION_CALL intent for the
        // message's phone number.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        Pages.row(rv, "还能便宜吗").performClick();
        SettingFragmentTest.confirm();
        Intent call = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000130", call.getDataString());

        // With the permission denied, the same tap and confirm show an explaining dialog and start
        // no activity.
        Shadows.shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        Pages.row(rv, "还能便宜吗").performClick();
        SettingFragmentTest.confirm();
        assertTrue(TestApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("拨打电话权限"));
        assertEquals(null, Shadows.shadowOf(app).getNextStartedActivity());
    }

    /** My videos: refresh moves one to the top; delete after confirming removes it on the server. */
    @Test
    public void videosRefreshAndDelete() {
        TestApp.login("13900000131");
        // Each video is saved with only a user, a URL and remarks; the remarks are the titles
        // matched in the list.
        for (String t : new String[]{"视频甲131", "视频乙131"})
            Pages.api("car/video/saveVideo", "userId", me(), "videoUrl", "v/" + t + ".mp4", "remarks", t);
        MainActivity a = Pages.mine();
        MyVideoFragment f = Pages.openMenu(a, "视频管理", MyVideoFragment.class);
        RecyclerView rv = (RecyclerView) f.getView().findViewById(R.id.rv_video_list);
        // Refreshing the first-saved video moves it above the other one.
        Pages.row(rv, "视频甲131").findViewById(R.id.tv_menu_refresh).performClick();
        TestApp.waitUntil(() -> { Pages.layout(rv); String t = TestApp.texts(rv); return t.contains("视频乙131") && t.indexOf("视频甲131") < t.indexOf("视频乙131"); });
        assertEquals("操作成功", TestApp.toast());
        Pages.row(rv, "视频甲131").findViewById(R.id.tv_menu_delete).performClick();
        SettingFragmentTest.confirm();
        TestApp.waitUntil(() -> { Pages.layout(rv); return !TestApp.texts(rv).contains("视频甲131"); });
        // Reads the server's list to check that the delete reached the server and not only the
        // adapter.
        String left = Pages.api("car/video/getVideoList", "userId", me()).toString();
        assertTrue(left.contains("视频乙131") && !left.contains("视频甲131"));
    }
}
