/*
 * Checks logout from SettingFragment. Cancelling the confirm dialog keeps the session. Confirming
 * clears UserSession and the stored user id, leaves one back-stack entry and starts LoginActivity.
 * askLogout taps the logout row and returns the newest dialog Robolectric has seen, so it is
 * called again for each attempt.
 */
package com.zalnevex.app.ui.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.FragmentManager;
import com.zalnevex.app.R;
import com.zalnevex.app.TestApp;
import com.zalnevex.app.UserManager;
import com.zalnevex.app.UserSession;
import com.zalnevex.app.base.RxBus;
import com.zalnevex.app.model.event.StartBrotherEvent;
import com.zalnevex.app.ui.LoginActivity;
import com.zalnevex.app.ui.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    private static Dialog askLogout(SettingFragment setting) {
        setting.getView().findViewById(R.id.tv_logout).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void confirmedLogoutClearsTheSessionAndOpensLogin() {
        TestApp.login("13800000311");
        MainActivity a = TestApp.start();
        FragmentManager fm = a.getSupportFragmentManager();
        // Opens the settings page through the app's RxBus navigation event, then finds it by its
        // class-name tag once the idle has let the transaction commit.
        RxBus.getInstance().post(new StartBrotherEvent(new SettingFragment(), -1, -1));
        TestApp.idle(300);
        SettingFragment setting = (SettingFragment) fm.findFragmentByTag(SettingFragment.class.getName());
        Dialog ask = askLogout(setting);
        // Dialog buttons are found by their string resources, so the test follows any change to
        // those texts.
        TestApp.findByText(ask.getWindow().getDecorView(), a.getString(R.string.cancel)).get(0).performClick();
        TestApp.idle(300);
        assertFalse(ask.isShowing());
        assertTrue(UserSession.Companion.getInstance().isLogin());

        ask = askLogout(setting);
        TestApp.findByText(ask.getWindow().getDecorView(), a.getString(R.string.confirm)).get(0).performClick();
        assertTrue(TestApp.waitUntil(() -> !UserSession.Companion.getInstance().isLogin()));
        assertTrue(UserManager.INSTANCE.getUser().getUserId() == null);
        // After a confirmed logout, exactly one entry remains on the fragment back stack.
        assertEquals(1, fm.getBackStackEntryCount());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
