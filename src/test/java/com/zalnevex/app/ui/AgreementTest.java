package com.zalnevex.app.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import com.zalnevex.app.R;
import com.zalnevex.app.TestApp;
import com.zalnevex.app.UserSession;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AgreementTest {
    @Test
    public void firstRunShowsAgreementOnceAgreed() {
        MainActivity a = TestApp.launch();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.btn_dialog_positive).performClick();
        assertFalse(d.isShowing());
        assertFalse(UserSession.Companion.getInstance().isFirstRun());
        ShadowDialog.reset();
        TestApp.launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void declineClosesTheApp() {
        MainActivity a = TestApp.launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_negative).performClick();
        assertTrue(a.isFinishing());
        assertTrue(UserSession.Companion.getInstance().isFirstRun());
    }
}
