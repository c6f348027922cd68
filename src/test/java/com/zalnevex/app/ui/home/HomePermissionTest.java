/*
 * Checks the home screen's permission handling at start-up in two cases. With a city supplied
 * through the amap.city property, the app stores that city. With only storage granted, the
 * agreement dialog is accepted and a 温馨提示 prompt appears; its settings button launches the
 * app-details settings screen, and no city is stored.
 */
package com.zalnevex.app.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.provider.Settings;
import com.zalnevex.app.CarApplication;
import com.zalnevex.app.R;
import com.zalnevex.app.TestApp;
import com.zalnevex.app.ui.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomePermissionTest {
    @Test
    public void grantedStartsLocationAndStoresTheCity() {
        // Set before start so the location result is this city; the finally block clears it so
        // later tests in the same JVM do not inherit it.
        System.setProperty("amap.city", "青岛市");
        try {
            TestApp.start();
            assertEquals("青岛市", CarApplication.Companion.getInstance().getCity());
        } finally {
            System.clearProperty("amap.city");
        }
    }

    /** Location refused (storage granted): the location starts and fails, so no city is stored; the prompt names the app. */
    @Test
    public void deniedShowsTheSettingsPrompt() {
        TestApp.server(); // sets api.base.url before the app's first request
        // Only the two storage permissions are granted, so the location permission stays refused.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The agreement dialog is recognised by its tv_app_agreement view and accepted, which lets
        // start-up go on to the permission step.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.tv_app_agreement) != null) d.findViewById(R.id.btn_dialog_positive).performClick();
        }
        TestApp.idle(500);
        Dialog prompt = null;
        // The last shown dialog containing 温馨提示 is taken; prompt stays null, and the next line
        // fails, if none appeared.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (!TestApp.findByText(d.getWindow().getDecorView(), "温馨提示").isEmpty()) prompt = d;
        assertTrue(TestApp.texts(prompt.getWindow().getDecorView()).contains("可在-设置-应用-示例平台-权限进行开启!"));
        TestApp.findByText(prompt.getWindow().getDecorView(), "带我去设置").get(0).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        assertNull(CarApplication.Companion.getInstance().getCity());
    }
}
