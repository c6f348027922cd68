/*
 * Runs the media picker activity under Robolectric over files served by a registered content
 * provider. It checks the image limit and counter, filtering by folder, the camera shortcut, a
 * single video choice kept across folders, and that recreating the activity restores exactly one
 * grid fragment. Popups are found through the application shadow, and their folder list through a
 * recursive search for a ListView.
 */
package com.renvafen.images.selector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.renvafen.common.R;
import com.renvafen.images.selector.bean.Image;
import com.renvafen.images.selector.bean.Video;
import com.zalnevex.app.ui.cars.PublishTest;
import java.io.File;
import java.util.ArrayList;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PickMediaTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Depth-first search that returns the first ListView at or under v, or null when there is
     * none.
     */
    static ListView list(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = list(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    /** Images in two folders, at most 2, with the camera cell: the limit and counter, a folder, the camera; then a video, at most 1, across folders. */
    @Test
    public void pickUpToTheLimitFromFoldersOrTheCamera() throws Exception {
        // The list is static, so it is cleared before use; the steps below refer to its files by
        // index.
        PublishTest.media.clear();
        PublishTest.media.add(folder.newFile("a.jpg"));
        PublishTest.media.add(folder.newFile("b.jpg"));
        PublishTest.media.add(new File(folder.newFolder("camera"), "c.jpg"));
        // new File does not create the file, so it is created here.
        PublishTest.media.get(2).createNewFile();
        // Registers the test provider under the authority "media".
        Robolectric.setupContentProvider(PublishTest.Media.class, "media");
        Intent intent = new Intent().putExtra("select_type", 0).putExtra("max_select_count", 2)
                .putExtra("select_count_mode", 1).putExtra("show_camera", true);
        Activity a = Robolectric.buildActivity(MultiImageSelectorActivity.class, intent).setup().get();
        GridView grid = (GridView) a.findViewById(android.R.id.list);
        TextView done = (TextView) a.findViewById(com.renvafen.res.R.id.tv_right_title);
        // Position 0 is the camera cell, so positions 1 to 3 are the three images; the third tick
        // goes past the limit of 2 and is refused with a toast.
        for (int i = 1; i <= 3; i++) grid.getAdapter().getView(i, null, grid).findViewById(R.id.iv_multi_image).performClick();
        assertEquals("最多选择2张", ShadowToast.getTextOfLatestToast());
        assertEquals("完成(2)", done.getText().toString());
        // Clicking a ticked image unticks it, and the counter drops.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.iv_multi_image).performClick();
        assertEquals("完成(1)", done.getText().toString());
        // With nothing ticked, the done button is disabled.
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.iv_multi_image).performClick();
        assertEquals(false, done.isEnabled());

        // the camera folder alone: its one image, no camera cell
        a.findViewById(android.R.id.button3).performClick();
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView folders = list(popup.getContentView());
        // The third folder entry, which the assertions below show is the camera folder holding
        // c.jpg.
        folders.performItemClick(null, 2, 2);
        assertEquals(1, grid.getAdapter().getCount());
        // The folder button shows the chosen folder's path.
        assertEquals(PublishTest.media.get(2).getParent(), ((TextView) a.findViewById(android.R.id.button3)).getText().toString());

        // back to all: the camera cell takes a photo that is handed back at once
        a.findViewById(android.R.id.button3).performClick();
        // Entry 0 returns to the full list, which brings the camera cell back at position 0.
        list(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
        grid.getAdapter().getView(0, null, grid).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // No real camera runs, so the test creates the output file the capture intent named.
        new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).createNewFile();
        shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, null);
        // A successful capture ends the picker at once, with the photo as its only result.
        ArrayList<Image> result = shadowOf(a).getResultIntent().getParcelableArrayListExtra("select_result");
        assertEquals(1, result.size());
        assertEquals(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), result.get(0).path);

        // the ticked video stays ticked in its own folder, where another is refused, and is the one handed back
        a = Robolectric.buildActivity(MultiImageSelectorActivity.class, new Intent(intent).putExtra("select_type", 1).putExtra("max_select_count", 1)).setup().get();
        grid = (GridView) a.findViewById(android.R.id.list);
        done = (TextView) a.findViewById(com.renvafen.res.R.id.tv_right_title);
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.iv_video_check).performClick();
        a.findViewById(android.R.id.button3).performClick();
        // Folder entry 1: the video ticked from the full list shows as ticked here.
        list(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
        assertEquals(true, grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_video_check).isSelected());
        // A second tick goes past the limit of 1, and the counter stays at 1.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.iv_video_check).performClick();
        assertEquals("完成(1)", done.getText().toString());
        done.performClick();
        ArrayList<Video> videos = shadowOf(a).getResultIntent().getParcelableArrayListExtra("select_result");
        // The handed-back video is the first file added.
        assertEquals(PublishTest.media.get(0).getPath(), videos.get(0).path);

        // recreated, as after a rotation: the restored grid alone
        MultiImageSelectorActivity again = Robolectric.buildActivity(MultiImageSelectorActivity.class, intent).setup().recreate().get();
        // Exactly one MultiImageSelectorFragment after recreate means restoring does not add a
        // second one.
        assertEquals(1, again.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MultiImageSelectorFragment).count());
    }
}
