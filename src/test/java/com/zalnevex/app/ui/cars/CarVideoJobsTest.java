/*
 * Drives the car-video page, reached from the video sub-tab. It seeds three videos for one user
 * with different brand and model ids. It toggles the brand popup once before the car types load,
 * then filters by brand 东风 and model 载货车 and checks that only 东风载货 is left. Opening that row
 * starts the player page, where a click makes its player current and back returns to the video
 * list.
 */
package com.zalnevex.app.ui.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.renvafen.videoplayer.JCVideoPlayer;
import com.renvafen.videoplayer.VideoPlayerManager;
import com.zalnevex.app.R;
import com.zalnevex.app.TestApp;
import com.zalnevex.app.ui.MainActivity;
import com.zalnevex.app.ui.index.HomeFeedTest;
import com.zalnevex.app.ui.index.HomeTabsTest;
import com.zalnevex.app.ui.index.Seed;
import com.zalnevex.app.ui.index.VideoFragment;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class CarVideoJobsTest {
    /**
     * Returns the top page, which this click is expected to make a CarVideoFragment.
     */
    static CarVideoFragment open(MainActivity a) {
        VideoFragment v = HomeTabsTest.subTab(a, 1, VideoFragment.class);
        v.getView().findViewById(R.id.tv_car_video).performClick();
        TestApp.idle(800);
        return (CarVideoFragment) HomeFeedTest.top(a);
    }

    /** Videos by brand (popup) and model (header grid); a video opens in the player page, which plays it. */
    @Test
    public void videosByBrandAndModelOpenInPlayer() {
        String u = Seed.user("13900005001");
        // The brand and model ids set which filters each video passes: only the first video is
        // both b2 and m2.
        Seed.video(u, "视频J5-东风载货", "b2", "m2");
        Seed.video(u, "视频J5-东风牵引", "b2", "m1");
        Seed.video(u, "视频J5-解放载货", "b1", "m2");
        MainActivity a = TestApp.start();
        CarVideoFragment f;
        // Both taps finish inside the block, and every wait comes after it.
        synchronized (TestApp.server()) { // the brand popup opened and closed before the car types have come
            f = open(a);
            f.getView().findViewById(R.id.tv_select_brand).performClick();
            f.getView().findViewById(R.id.tv_select_brand).performClick();
        }
        RecyclerView rv = f.getView().findViewById(R.id.rv_video_list);
        // The unfiltered list must still show the video of another brand.
        assertTrue(TestApp.waitUntil(() -> HomeTabsTest.rows(rv).toString().contains("视频J5-解放载货")));
        f.getView().findViewById(R.id.tv_select_brand).performClick();
        TestApp.idle(300);
        RecyclerView brands = (RecyclerView) a.findViewById(R.id.rv_brand_list);
        assertTrue(TestApp.texts(HomeFeedTest.row(brands, 1)).contains("东风"));
        HomeFeedTest.row(brands, 1).performClick();
        RecyclerView models = f.getView().findViewById(R.id.rv_car_model);
        TestApp.idle(800);
        // The grid is in the fragment's own view, and row 1 is the 载货车 model.
        assertTrue(TestApp.texts(HomeFeedTest.row(models, 1)).contains("载货车"));
        HomeFeedTest.row(models, 1).performClick();
        assertTrue(TestApp.waitUntil(() -> !HomeTabsTest.rows(rv).toString().contains("视频J5-东风牵引")));
        List<String> rows = HomeTabsTest.rows(rv);
        assertTrue(rows.toString(), rows.get(1).contains("视频J5-东风载货"));
        assertFalse(rows.toString().contains("视频J5-解放载货"));
        String url = TestApp.server().baseUrl() + "video/视频J5-东风载货.mp4";
        // Registers the video URL with ShadowMediaPlayer, with a duration of 1000 ms and no
        // preparation delay, so the player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        HomeFeedTest.row(rv, 1).performClick();
        TestApp.idle(800);
        CarPlayFragment play = (CarPlayFragment) HomeFeedTest.top(a);
        JCVideoPlayer player = play.getView().findViewById(R.id.mVideoPlayer);
        player.performClick();
        TestApp.idle(300);
        // The click must make this player the current one in VideoPlayerManager.
        assertEquals(player, VideoPlayerManager.getCurrentPlayer());
        player.backButton.performClick();
        TestApp.idle(800);
        // The player's back button pops its page, so the video list is on top again.
        assertTrue(HomeFeedTest.top(a) instanceof CarVideoFragment);
    }
}
