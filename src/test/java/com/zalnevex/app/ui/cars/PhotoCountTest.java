/*
 * Checks that the car editor and the trailer editor both report eight of nine photos after eight
 * images are handed to them as an album result. The shared helper logs in, shows the given editor
 * through the event bus and then calls its onActivityResult directly, so no album activity is
 * involved. Each test only supplies a new editor in publish mode, and the helper returns the count
 * text so the assertion can report what was actually shown.
 */
package com.zalnevex.app.ui.cars;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import com.renvafen.fragmentation.BaseFragment;
import com.renvafen.images.selector.bean.Image;
import com.zalnevex.app.R;
import com.zalnevex.app.TestApp;
import com.zalnevex.app.base.RxBus;
import com.zalnevex.app.model.event.StartBrotherEvent;
import com.zalnevex.app.ui.MainActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoCountTest {
    @Before
    public void freshBus() {
        // Clears the bus so activities left over from earlier tests don't also receive the
        // StartBrotherEvent posted below.
        RxBus.getInstance().reset();
    }

    private static String countAfterEightPhotos(BaseFragment editor) throws Exception {
        TestApp.login("13800000331");
        MainActivity a = TestApp.start();
        ArrayList<Image> picked = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            File f = new File(a.getCacheDir(), "photo" + i + ".jpg");
            // Each file starts with a different byte, so the eight photos differ in content as
            // well as in name.
            try (FileOutputStream out = new FileOutputStream(f)) { out.write(new byte[]{(byte) i, 1, 2}); }
            picked.add(new Image(f.getPath(), f.getName(), i));
        }
        // The idle after posting lets the editor be added and its view created before
        // onActivityResult reaches it.
        RxBus.getInstance().post(new StartBrotherEvent(editor, -1, -1));
        TestApp.idle(300);
        // Delivers the list as the album's reply would: request code 3, RESULT_OK and the images
        // under select_result.
        editor.onActivityResult(3, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("select_result", picked));
        TextView count = editor.getView().findViewById(R.id.tv_image_count);
        // The wait's result isn't asserted here; if the count never reaches (8/9), the caller's
        // assertEquals reports the text that was shown instead.
        TestApp.waitUntil(() -> count.getText().toString().equals("(8/9)"));
        return count.getText().toString();
    }

    private static Bundle publish() {
        Bundle args = new Bundle();
        // business_type 1 opens the editors as new-publish forms, as PublishTest does; PublishTest
        // uses 2 with a car_id to edit a saved car.
        args.putInt("business_type", 1);
        return args;
    }

    @Test
    public void carEditorCountsEightPhotosOfNine() throws Exception {
        assertEquals("(8/9)", countAfterEightPhotos(CarEditFragment.Companion.newInstance(publish())));
    }

    @Test
    public void trailerEditorCountsEightPhotosOfNine() throws Exception {
        assertEquals("(8/9)", countAfterEightPhotos(TrailerEditFragment.Factory.newInstance(publish())));
    }
}
