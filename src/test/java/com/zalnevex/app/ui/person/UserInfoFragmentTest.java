/*
 * Goes from the Mine tab to the user info page, then sets a new avatar and nickname through the
 * whole flow. The album picker and the crop activity are answered by hand with
 * ShadowActivity.receiveResult. The avatar upload is then checked against the user record and the
 * bytes the server holds. After that a blank nickname is refused with a toast, a real one is
 * saved, and the test checks that the user page and the Mine header both show it. The album result
 * has to come before the crop activity is started, because the crop request only exists after the
 * album result is received.
 */
package com.zalnevex.app.ui.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;
import com.renvafen.images.selector.bean.Image;
import com.zalnevex.app.R;
import com.zalnevex.app.TestApp;
import com.zalnevex.app.UserManager;
import com.zalnevex.app.ui.CropAvatarActivity;
import com.zalnevex.app.ui.MainActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserInfoFragmentTest {
    /** An album photo is cropped, uploaded and saved; an empty nickname is refused, a new one saved; the Mine header shows both. */
    @Test
    public void avatarFromAlbumAndNickname() throws Exception {
        TestApp.login("13900000125");
        MainActivity a = Pages.mine();
        Pages.mineView(a, R.id.ll_user_info).performClick();
        UserInfoFragment f = Pages.waitTop(a, UserInfoFragment.class);

        f.getView().findViewById(R.id.fl_set_avatar).performClick();
        // Taps the album choice in the picker dialog that the avatar row just opened.
        TestApp.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择").get(0).performClick();
        TestApp.idle(100);
        ShadowActivity sa = Shadows.shadowOf(a);
        // This is the album request the fragment started. Its intent is needed so that the faked
        // result goes back to the same request.
        ShadowActivity.IntentForResult album = sa.getNextStartedActivityForResult();
        File photo = new File(a.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 40x30 PNG is written so that the crop activity has an image it can decode.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<Image> picked = new ArrayList<>();
        picked.add(new Image(photo.getPath(), "photo.png", 0));
        // The picked images are sent as a parcelable list under select_result. The fragment is
        // expected to react by starting the crop activity.
        sa.receiveResult(album.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("select_result", picked));
        ShadowActivity.IntentForResult crop = sa.getNextStartedActivityForResult();
        assertEquals(CropAvatarActivity.class.getName(), crop.intent.getComponent().getClassName());
        // Only create() is run. The crop activity's result code and intent, read on the next line,
        // are whatever it set while being created.
        CropAvatarActivity c = Robolectric.buildActivity(CropAvatarActivity.class, crop.intent).create().get();
        sa.receiveResult(crop.intent, Shadows.shadowOf(c).getResultCode(), Shadows.shadowOf(c).getResultIntent());
        // The server returns the stored logo as uploadFile/image/userLogo/<name>, so userLogo/
        // shows that the upload and the profile update both went through.
        TestApp.waitUntil(() -> UserManager.INSTANCE.getUser().getHeadImage().contains("userLogo/") && !a.isFinishing());
        String logo = UserManager.INSTANCE.getUser().getHeadImage();
        // Everything from uploadFile/ on is the path the server serves files under. The next line
        // fetches it and requires a non-empty body.
        String path = logo.substring(logo.indexOf("uploadFile/"));
        assertTrue(new java.net.URL(TestApp.server().baseUrl() + path).openConnection().getContentLength() > 0);

        f.getView().findViewById(R.id.fl_set_name).performClick();
        EditNameFragment e = Pages.waitTop(a, EditNameFragment.class);
        EditText et = (EditText) e.getView().findViewById(R.id.et_name);
        // The edit page fills in the current name after it opens, so the test waits for that
        // before typing over it.
        TestApp.waitUntil(() -> et.getText().length() > 0);
        // A name of only spaces must be refused with a toast, and the edit page must stay on top.
        et.setText("  ");
        save(e);
        assertEquals("请输入您的昵称", TestApp.toast());
        assertTrue(Pages.top(a) == e);
        et.setText("新昵称125");
        save(e);
        Pages.waitTop(a, UserInfoFragment.class);
        TextView name = (TextView) f.getView().findViewById(R.id.tv_user_name);
        TestApp.waitUntil(() -> name.getText().toString().equals("新昵称125"));
        a.onBackPressed();
        // The Mine header reloads after going back, so the test polls its name view rather than
        // reading it once.
        TestApp.waitUntil(() -> ((TextView) Pages.mineView(a, R.id.tv_user_name)).getText().toString().equals("新昵称125"));
        assertTrue(UserManager.INSTANCE.getUser().getHeadImage().endsWith(path));
    }

    /**
     * The save action is the title bar's right title. AppTitleBar holds it in the private
     * rightTitle field, so reflection is used to reach and click it, then 200 ms of idling lets
     * the save run.
     */
    static void save(EditNameFragment e) throws Exception {
        java.lang.reflect.Field right = com.renvafen.widget.AppTitleBar.class.getDeclaredField("rightTitle");
        right.setAccessible(true);
        ((TextView) right.get(e.getView().findViewById(R.id.title_bar))).performClick();
        TestApp.idle(200);
    }
}
