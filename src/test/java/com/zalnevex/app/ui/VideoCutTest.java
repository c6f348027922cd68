/*
 * Drives the video trim screen end to end under Robolectric with real media. ffmpeg makes each
 * clip, and its size, rotation and duration are registered with the Robolectric shadows under its
 * path, since the shadowed decoder and player do not read the file. open starts the activity and
 * hands it a surface, as a device would once its TextureView is ready, and touch feeds raw
 * gestures to the range view. The single test reads each cut the activity returns with ffprobe,
 * checking its length, its size and, through a clip whose brightness grows with time, the second
 * it starts at. Any external command that exits non-zero fails the test with that command's
 * output.
 */
package com.zalnevex.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.zalnevex.app.R;
import com.zalnevex.app.TestApp;
import java.io.File;
import java.io.InputStream;
import java.util.Scanner;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoCutTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static String run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The \A delimiter makes the whole stream one token, and the output is read before waitFor
        // so the child cannot stall on a full pipe.
        try (InputStream in = p.getInputStream(); Scanner s = new Scanner(in).useDelimiter("\\A")) {
            String out = s.hasNext() ? s.next() : "";
            // The output is the failure message, so a failing ffmpeg or ffprobe run shows its log.
            assertEquals(out, 0, p.waitFor());
            return out.trim();
        }
    }

    /** A 5 s test video made with ffmpeg, and what the device's decoder and player report for it. */
    public static File video(File dir) throws Exception {
        return video(dir, 5, "testsrc=duration=5:size=320x240:rate=25");
    }

    static File video(File dir, int seconds, String source) throws Exception {
        // The nanoTime suffix gives each clip its own path, and the shadow metadata below is keyed
        // by that path, so clips made in one test don't share entries.
        File f = new File(dir, "clip" + System.nanoTime() + ".mp4");
        run("ffmpeg", "-y", "-f", "lavfi", "-i", source, "-pix_fmt", "yuv420p", f.getPath());
        DataSource ds = DataSource.toDataSource(f.getPath());
        // These registered values are what the activity reads, not the file's own header, so a
        // copy under another path has none of them.
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        // Durations are in milliseconds, so a 5 s clip gives "5000".
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(seconds * 1000));
        // The player reports the same duration and prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(ds, new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        return f;
    }

    /** The second of the bright test video that a cut of it starts at, read from its first frame's brightness. */
    static double firstSecond(String cut) throws Exception {
        // Only the first frame's average luma is read; the 45 s clip's luma is 5 times its second,
        // so 52.5 divides to 10.5.
        return Double.parseDouble(run("ffprobe", "-v", "error", "-f", "lavfi", "-i", "movie=" + cut + ",signalstats", "-read_intervals", "%+#1",
                "-show_entries", "frame_tags=lavfi.signalstats.YAVG", "-of", "csv=p=0")) / 5;
    }

    /** Opens the trim screen as VideoPubFragment does, with the video surface ready. */
    public static VideoCutActivity open(Intent intent) {
        VideoCutActivity v = Robolectric.buildActivity(VideoCutActivity.class, intent).setup().get();
        TextureView t = (TextureView) v.findViewById(R.id.mTextureView);
        // Robolectric never makes the surface available by itself, so the listener is called by
        // hand with a 320x240 surface, and the idle lets the work it starts run.
        t.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        TestApp.idle(100);
        return v;
    }

    static void touch(View v, int action, float x) {
        // Builds one event at height 10 with down time 0; callers send DOWN, MOVE and UP in that
        // order.
        v.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 10, 0));
    }

    @Test
    public void trimKeepsA3To15SecondWindowAndWritesIt() throws Exception {
        // The folder name holds a space, so the path handed to the screen contains one.
        File src = video(folder.newFolder("my videos"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCutActivity.class).putExtra("video_path", src.getPath());
        // a 45 s video as bright as 5 times its second; the strip has 10 thumbnails to the 15 s window
        File src45 = video(folder.getRoot(), 45, "color=s=320x240:r=25:d=45,geq=lum=5*T:cb=128:cr=128");
        // Each open copies the base intent, so the 45 s extras don't carry over to the later
        // screens.
        VideoCutActivity longOne = open(new Intent(intent).putExtra("video_path", src45.getPath()).putExtra("video_duration", 45000));
        // The 45 s video starts with a 15 s selection.
        assertEquals("已选中15s", ((TextView) longOne.findViewById(R.id.tv_cut_duration)).getText().toString());
        RecyclerView strip = (RecyclerView) longOne.findViewById(R.id.rv_video_edit);
        assertTrue(TestApp.waitUntil(() -> strip.getChildCount() > 0));
        // 7 thumbnails scrolled past the window's left edge: 10.5 s to 25.5 s
        strip.scrollBy(7 * strip.getChildAt(0).getWidth(), 0);
        longOne.findViewById(R.id.tv_cut_done).performClick();
        assertTrue(TestApp.waitUntil(longOne::isFinishing));
        String cut = shadowOf(longOne).getResultIntent().getStringExtra("video_out_path");
        assertEquals(15, Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", cut)), 0.1);
        assertEquals(10.5, firstSecond(cut), 0.15);
        // scrolled to its end, the window reaches the last 15 s
        VideoCutActivity end = open(new Intent(intent).putExtra("video_path", src45.getPath()).putExtra("video_duration", 45000));
        RecyclerView endStrip = (RecyclerView) end.findViewById(R.id.rv_video_edit);
        // 45 s at 1.5 s per thumbnail gives 30 items, and waiting for all of them lets the scroll
        // below reach the true end.
        assertTrue(TestApp.waitUntil(() -> endStrip.getAdapter() != null && endStrip.getAdapter().getItemCount() == 30));
        // The overshoot stops at the strip's end, so the window starts at 45 − 15 = 30 s.
        endStrip.scrollBy(100000, 0);
        end.findViewById(R.id.tv_cut_done).performClick();
        assertTrue(TestApp.waitUntil(end::isFinishing));
        cut = shadowOf(end).getResultIntent().getStringExtra("video_out_path");
        assertEquals(30, firstSecond(cut), 0.15);

        // a handle let go before the video's surface is there; a video whose size the decoder does not report is refused, not left loading
        File bare = new File(src.getParent(), "bare.mp4");
        java.nio.file.Files.copy(src.toPath(), bare.toPath());
        // Built without open, so the surface is never made available before the handle and done
        // taps.
        VideoCutActivity early = Robolectric.buildActivity(VideoCutActivity.class, new Intent(intent).putExtra("video_path", bare.getPath()).putExtra("video_duration", 5000)).setup().get();
        ViewGroup earlyBox = (ViewGroup) early.findViewById(R.id.fl_video_cut);
        touch(earlyBox.getChildAt(earlyBox.getChildCount() - 1), MotionEvent.ACTION_DOWN, 0);
        touch(earlyBox.getChildAt(earlyBox.getChildCount() - 1), MotionEvent.ACTION_UP, 0);
        early.findViewById(R.id.tv_cut_done).performClick();
        // The refusal shows as this failure toast rather than as a result.
        assertTrue(TestApp.waitUntil(() -> "视频裁剪失败，请重试".equals(TestApp.toast())));

        // This puts the extra on the base intent itself, giving the 5 s clip a 5000 ms duration.
        VideoCutActivity v = open(intent.putExtra("video_duration", 5000));
        TextView duration = (TextView) v.findViewById(R.id.tv_cut_duration);
        assertEquals("已选中5s", duration.getText().toString());
        ViewGroup box = (ViewGroup) v.findViewById(R.id.fl_video_cut);
        // The range view is taken as the box's last child.
        View range = box.getChildAt(box.getChildCount() - 1);
        assertTrue(range.getWidth() > 0);
        // the start handle dragged to the very end stops 3 s before the end handle
        touch(range, MotionEvent.ACTION_DOWN, 0);
        // The start handle dragged over the full width stops at the 3 s minimum, so the 5 s
        // selection shrinks to 3 s.
        touch(range, MotionEvent.ACTION_MOVE, range.getWidth());
        touch(range, MotionEvent.ACTION_UP, range.getWidth());
        assertEquals("已选中3s", duration.getText().toString());

        v.findViewById(R.id.tv_cut_done).performClick();
        assertTrue(TestApp.waitUntil(v::isFinishing));
        String out = shadowOf(v).getResultIntent().getStringExtra("video_out_path");
        // The cut is expected at target.mp4 in the external cache directory.
        assertEquals(new File(v.getExternalCacheDir(), "target.mp4").getPath(), out);
        String probe = run("ffprobe", "-v", "error", "-show_entries", "stream=width,height:format=duration", "-of", "csv=p=0", out);
        // ffprobe prints the stream's width and height before the format's duration, so this
        // checks a 540x406 output lasting 3.0 s.
        assertTrue(probe, probe.startsWith("540,406\n3.0"));
    }
}
