package com.zalnevex.app.ui.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.support.v4.app.Fragment;
import com.zalnevex.app.R;
import com.zalnevex.app.TestApp;
import com.zalnevex.app.ui.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PublishTest {
    static MainActivity a;

    static <T extends Fragment> T page(Class<T> c) {
        TestApp.idle(300);
        return c.cast(a.getSupportFragmentManager().findFragmentByTag(c.getName()));
    }

    static String toast() {
        return ShadowToast.getLatestToast() == null ? null : TestApp.texts(ShadowToast.getLatestToast().getView());
    }

    static void click(int id) {
        a.findViewById(id).performClick();
        TestApp.idle(300);
    }

    /** From the Used tab's publish button; video is refused unless the user's isvip is "2" (config isvideo 1). */
    @Test
    public void choosePublishRefusesVideoWithoutVip() {
        a = TestApp.start();
        TestApp.login("13911112001");
        click(R.id.btn_container_used);
        click(R.id.iv_car_publish);
        assertNotNull(page(SelectPubFragment.class));
        click(R.id.tv_publish_video);
        assertEquals("[暂无发布视频权限] ", toast());
        assertNull(page(VideoPubFragment.class));
        click(R.id.tv_publish_car);
        assertEquals("发布二手车", TestApp.texts(page(CarEditFragment.class).getView()).substring(1, 6));

        TestApp.login("13900000002");
        page(CarEditFragment.class).pop();
        click(R.id.tv_publish_video);
        assertNotNull(page(VideoPubFragment.class));
    }
}
