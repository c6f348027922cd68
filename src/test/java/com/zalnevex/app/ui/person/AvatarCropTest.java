/*
 * Drives an avatar change from the profile page to the end. A dialog choice launches the album
 * picker, and the picked image is passed to CropAvatarActivity through UCrop extras. The crop
 * result is then uploaded and stored as the user's head image. Media is a content provider
 * registered under authority "media" that serves a fixed two-row cursor over the static files a1
 * and picked, which the test writes before the picker queries it. Results travel between
 * activities only through receiveResult calls made by the test, so each step must run in the order
 * shown.
 */
package com.zalnevex.app.ui.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.GridView;
import com.renvafen.images.selector.MultiImageSelectorActivity;
import com.zalnevex.app.R;
import org.robolectric.shadows.ShadowDialog;
import android.support.v4.app.FragmentManager;
import com.kevin.crop.UCrop;
import com.zalnevex.app.TestApp;
import com.zalnevex.app.UserManager;
import com.zalnevex.app.base.RxBus;
import com.zalnevex.app.model.event.StartBrotherEvent;
import com.zalnevex.app.network.RetrofitClient;
import com.zalnevex.app.ui.CropAvatarActivity;
import com.zalnevex.app.ui.MainActivity;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AvatarCropTest {
    /**
     * These are static so that the Media provider, which Robolectric instantiates apart from the
     * test object, can read the paths; they must be assigned before the picker queries the
     * provider.
     */
    static File a1, picked;

    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Ignores the URI, selection and sort order and returns the same two rows in the same
         * order every time, shaped to the caller's projection; each row has four values, so a
         * projection of any other width makes addRow throw.
         */
        public Cursor query(Uri uri, String[] p, String s, String[] a2, String o) {
            MatrixCursor c = new MatrixCursor(p);
            c.addRow(new Object[]{1, a1.getPath(), "a1.jpg", 20});
            c.addRow(new Object[]{2, picked.getPath(), "picked.jpg", 10});
            return c;
        }
        /**
         * The remaining provider operations change nothing and return null or zero.
         */
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a2) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a2) { return 0; }
    }

    @Test
    public void albumPickIsCroppedAndBecomesTheAvatar() throws Exception {
        TestApp.login("13800000321");
        MainActivity a = TestApp.start();
        FragmentManager fm = a.getSupportFragmentManager();
        // Opens UserInfoFragment the way the app navigates, by posting a StartBrotherEvent on
        // RxBus; the idle lets the transaction commit before the lookup by class-name tag.
        RxBus.getInstance().post(new StartBrotherEvent(new UserInfoFragment(), -1, -1));
        TestApp.idle(300);
        UserInfoFragment info = (UserInfoFragment) fm.findFragmentByTag(UserInfoFragment.class.getName());
        a1 = new File(a.getCacheDir(), "a1.jpg");
        picked = new File(a.getCacheDir(), "picked.jpg");
        // Both files are real 40x20 JPEGs so the picker, the cropper and the upload have decodable
        // pixels to work on.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", a1);
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", picked);
        // Registered after both files exist and before the avatar click, so the picker's query
        // finds both rows.
        Robolectric.setupContentProvider(Media.class, "media");
        info.getView().findViewById(R.id.fl_set_avatar).performClick();
        TestApp.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择").get(0).performClick();
        // Choosing the album starts the picker for a result; Robolectric does not launch it, so
        // the test builds the selector itself from the same intent and runs setup().
        ShadowActivity.IntentForResult album = shadowOf(a).getNextStartedActivityForResult();
        Activity selector = Robolectric.buildActivity(MultiImageSelectorActivity.class, album.intent).setup().get();
        GridView grid = selector.findViewById(android.R.id.list);
        // Position 0 is the camera cell; 2 is the second image.
        grid.getAdapter().getView(2, null, grid).findViewById(com.renvafen.common.R.id.iv_multi_image).performClick();
        // Hands the selector's result back to MainActivity as if the picker had finished, which
        // makes MainActivity start the crop activity checked next.
        shadowOf(a).receiveResult(album.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());

        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CropAvatarActivity.class.getName(), crop.intent.getComponent().getClassName());
        // Tapping grid position 2 must select the second provider row, so the crop input is the
        // picked file and not a1.
        assertEquals(picked.getPath(), ((Uri) crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI)).getPath());
        // Only create() runs; the assertions expect the cropper to finish itself during creation
        // with a non-empty output file already written.
        Activity cropper = Robolectric.buildActivity(CropAvatarActivity.class, crop.intent).create().get();
        assertTrue(cropper.isFinishing());
        Intent result = shadowOf(cropper).getResultIntent();
        assertTrue(new File(UCrop.getOutput(result).getPath()).length() > 0);
        // Passing the crop result back to MainActivity starts the avatar upload that the following
        // waits observe.
        shadowOf(a).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), result);

        // The stored user may hold an empty head image already: wait for the uploaded one.
        assertTrue(TestApp.waitUntil(() -> !android.text.TextUtils.isEmpty(UserManager.INSTANCE.getUser().getHeadImage())));
        // Reads the user straight from the server, so the check covers the stored head image and
        // not only the local cache.
        String stored = RetrofitClient.Companion.getApiService().getUser(UserManager.INSTANCE.getUserId()).blockingFirst().getData().getHeadImage();
        assertFalse(stored == null || stored.isEmpty());
        // The profile page and Mine load the uploaded image from the server.
        assertTrue(TestApp.loaded(info.getView().findViewById(R.id.iv_user_avatar)));
        // Leaving the profile page and switching to Mine checks that a second screen also loads
        // the avatar.
        a.onBackPressed();
        a.findViewById(R.id.btn_container_mine).performClick();
        assertTrue(TestApp.loaded(Pages.mineView(a, R.id.iv_user_avatar)));
    }
}
