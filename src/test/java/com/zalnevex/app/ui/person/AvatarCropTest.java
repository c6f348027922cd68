package com.zalnevex.app.ui.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import com.kevin.crop.Crop;
import com.renvafen.images.selector.bean.Image;
import com.zalnevex.app.TestApp;
import com.zalnevex.app.UserManager;
import com.zalnevex.app.base.RxBus;
import com.zalnevex.app.model.event.StartBrotherEvent;
import com.zalnevex.app.network.RetrofitClient;
import com.zalnevex.app.ui.CropAvatarActivity;
import com.zalnevex.app.ui.MainActivity;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AvatarCropTest {
    @Test
    public void croppedAlbumImageBecomesTheAvatar() throws Exception {
        TestApp.login("13800000321");
        MainActivity a = TestApp.start();
        FragmentManager fm = a.getSupportFragmentManager();
        RxBus.getInstance().post(new StartBrotherEvent(new UserInfoFragment(), -1, -1));
        TestApp.idle(300);
        UserInfoFragment info = (UserInfoFragment) fm.findFragmentByTag(UserInfoFragment.class.getName());
        File picked = new File(a.getCacheDir(), "picked.jpg");
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", picked);
        ArrayList<Image> selection = new ArrayList<>();
        selection.add(new Image(picked.getPath(), "picked.jpg", 0));
        info.onActivityResult(3, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("select_result", selection));

        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CropAvatarActivity.class.getName(), crop.intent.getComponent().getClassName());
        Activity cropper = Robolectric.buildActivity(CropAvatarActivity.class, crop.intent).create().get();
        assertTrue(cropper.isFinishing());
        Intent result = shadowOf(cropper).getResultIntent();
        assertTrue(new File(Crop.getOutput(result).getPath()).length() > 0);
        shadowOf(a).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), result);

        assertTrue(TestApp.waitUntil(() -> UserManager.INSTANCE.getUser().getHeadImage() != null));
        String stored = RetrofitClient.Companion.getApiService().getUser(UserManager.INSTANCE.getUserId()).blockingFirst().getData().getHeadImage();
        assertFalse(stored == null || stored.isEmpty());
    }
}
