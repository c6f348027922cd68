package com.renvafen.images.selector;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.GridView;

import com.renvafen.images.selector.bean.Image;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MultiImageSelectorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    static File a, b;

    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] p, String s, String[] a2, String o) {
            MatrixCursor c = new MatrixCursor(p);
            c.addRow(new Object[]{1, a.getPath(), "a.jpg", 20});
            c.addRow(new Object[]{2, b.getPath(), "b.jpg", 10});
            return c;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a2) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a2) { return 0; }
    }

    @Test
    public void submitReturnsTheCheckedPathsInSelectResult() throws Exception {
        a = folder.newFile("a.jpg");
        b = folder.newFile("b.jpg");
        Robolectric.setupContentProvider(Media.class, "media");
        Intent intent = new Intent().putExtra("select_type", 0).putExtra("max_select_count", 9)
                .putExtra("select_count_mode", 1).putExtra("show_camera", true);
        Activity activity = Robolectric.buildActivity(MultiImageSelectorActivity.class, intent).setup().get();
        GridView grid = (GridView) activity.findViewById(android.R.id.list);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        // Position 0 is the camera cell; 2 is the second image.
        grid.getAdapter().getView(2, null, grid).findViewById(com.renvafen.common.R.id.iv_multi_image).performClick();
        activity.findViewById(com.renvafen.res.R.id.tv_right_title).performClick();
        ArrayList<Image> result = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("select_result");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, result.size());
        assertEquals(b.getPath(), result.get(0).path);
    }
}
