package com.zalnevex.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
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
        try (InputStream in = p.getInputStream(); Scanner s = new Scanner(in).useDelimiter("\\A")) {
            String out = s.hasNext() ? s.next() : "";
            assertEquals(out, 0, p.waitFor());
            return out.trim();
        }
    }

    /** A 5 s test video made with ffmpeg, and what the device's decoder and player report for it. */
    public static File video(File dir) throws Exception {
        File f = new File(dir, "clip" + System.nanoTime() + ".mp4");
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=duration=5:size=320x240:rate=25", "-pix_fmt", "yuv420p", f.getPath());
        DataSource ds = DataSource.toDataSource(f.getPath());
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaPlayer.addMediaInfo(ds, new ShadowMediaPlayer.MediaInfo(5000, 0));
        return f;
    }

    /** Opens the trim screen as VideoPubFragment does, with the video surface ready. */
    public static VideoCutActivity open(Intent intent) {
        VideoCutActivity v = Robolectric.buildActivity(VideoCutActivity.class, intent).setup().get();
        TextureView t = (TextureView) v.findViewById(R.id.mTextureView);
        t.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        TestApp.idle(100);
        return v;
    }

    static void touch(View v, int action, float x) {
        v.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 10, 0));
    }

    @Test
    public void trimKeepsA3To15SecondWindowAndWritesIt() throws Exception {
        File src = video(folder.getRoot());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCutActivity.class).putExtra("video_path", src.getPath());
        VideoCutActivity longOne = open(new Intent(intent).putExtra("video_duration", 45000));
        assertEquals("已选中15s", ((TextView) longOne.findViewById(R.id.tv_cut_duration)).getText().toString());

        VideoCutActivity v = open(intent.putExtra("video_duration", 5000));
        TextView duration = (TextView) v.findViewById(R.id.tv_cut_duration);
        assertEquals("已选中5s", duration.getText().toString());
        ViewGroup box = (ViewGroup) v.findViewById(R.id.fl_video_cut);
        View range = box.getChildAt(box.getChildCount() - 1);
        assertTrue(range.getWidth() > 0);
        // the start handle dragged to the very end stops 3 s before the end handle
        touch(range, MotionEvent.ACTION_DOWN, 0);
        touch(range, MotionEvent.ACTION_MOVE, range.getWidth());
        touch(range, MotionEvent.ACTION_UP, range.getWidth());
        assertEquals("已选中3s", duration.getText().toString());

        v.findViewById(R.id.tv_cut_done).performClick();
        assertTrue(TestApp.waitUntil(v::isFinishing));
        String out = shadowOf(v).getResultIntent().getStringExtra("video_out_path");
        assertEquals(new File(v.getExternalCacheDir(), "target.mp4").getPath(), out);
        String probe = run("ffprobe", "-v", "error", "-show_entries", "stream=width,height:format=duration", "-of", "csv=p=0", out);
        assertTrue(probe, probe.startsWith("540,406\n3.0"));
    }
}
