/*
 * Drives the settings page from the Mine tab. A 300000-byte file is put in the cache directory so
 * that the cache size has something to show. The test confirms the clear-cache dialog and checks
 * that the file is gone, taps the version row, then confirms logout and checks the session, the
 * user, the back stack and the started activity. Each step that changes shown text or state is
 * polled with TestApp.waitUntil rather than read at once.
 */
package com.zalnevex.app.ui.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;
import com.zalnevex.app.R;
import com.zalnevex.app.TestApp;
import com.zalnevex.app.UserManager;
import com.zalnevex.app.UserSession;
import com.zalnevex.app.ui.LoginActivity;
import com.zalnevex.app.ui.MainActivity;
import com.zalnevex.app.ui.main.MainFragment;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    /** The cache size is shown and cleared, the upgrade check runs, and logout clears the session and the user and opens login. */
    @Test
    public void cacheUpgradeAndLogout() throws Exception {
        // Every later step needs a logged-in user: both the settings page's logout and the session
        // checks at the end depend on it.
        TestApp.login("13900000132");
        MainActivity a = Pages.mine();
        File junk = new File(a.getCacheDir(), "junk.bin");
        // 300000 zero bytes is about 293 kB (300000 / 1024), so the size label can read in kB or
        // MB, and clearing the cache must change it.
        try (FileOutputStream out = new FileOutputStream(junk)) { out.write(new byte[300000]); }
        Pages.mineView(a, R.id.tv_title_setting).performClick();
        SettingFragment s = Pages.waitTop(a, SettingFragment.class);
        TextView size = (TextView) s.getView().findViewById(R.id.tv_cache_size);
        // The size is filled in after the page is shown, so the test waits for a unit to appear
        // before taking the value it compares against.
        TestApp.waitUntil(() -> size.getText().toString().contains("kB") || size.getText().toString().contains("MB"));
        String before = size.getText().toString();
        s.getView().findViewById(R.id.fl_clean_cache).performClick();
        confirm();
        // The label must differ from the earlier value and no longer contain 计算. Checking only for
        // a change would also accept the text shown while the size is still being computed.
        TestApp.waitUntil(() -> !size.getText().toString().equals(before) && !size.getText().toString().contains("计算"));
        assertFalse(junk.exists());
        assertNotEquals(before, size.getText().toString());

        s.getView().findViewById(R.id.fl_app_version).performClick();
        // Tapping the row runs the upgrade check, which finds nothing in this build, so only the
        // version label is asserted.
        assertEquals("v2.0.1", ((TextView) s.getView().findViewById(R.id.tv_app_version)).getText().toString());

        s.getView().findViewById(R.id.tv_logout).performClick();
        confirm();
        // Logout finishes in the background, so the test waits for the session to report
        // logged-out before checking the pages.
        TestApp.waitUntil(() -> !UserSession.Companion.getInstance().isLogin());
        TestApp.idle(300);
        assertTrue(Pages.top(a) instanceof MainFragment);
        // After logout only one entry, the main page, may remain on the back stack.
        assertEquals(1, a.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(UserManager.INSTANCE.getUserId() == null || UserManager.INSTANCE.getUserId().isEmpty());
        // After logout the session reports the user id temp instead of an empty value.
        assertEquals("temp", UserSession.Companion.getInstance().getUserId());
        assertEquals(LoginActivity.class.getName(), Pages.started(a));
    }

    /**
     * Taps the positive button (android.R.id.button1) of the most recent dialog, then idles 100 ms
     * so the work started by the click can run. It throws if no dialog has been shown.
     */
    static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(android.R.id.button1).performClick();
        TestApp.idle(100);
    }
}
