/*
 * Checks the network dialog: its positive button dismisses it once the main looper runs and opens
 * the system settings screen, and a later call shows a new dialog.
 */
package com.renvafen.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NetworkDialogTest {
    @Test
    public void positiveButtonOpensSettingsAndDismissAllowsTheNextDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonUtils.showNetworkDialog(activity);
        Dialog first = ShadowDialog.getLatestDialog();
        first.findViewById(android.R.id.button1).performClick();
        // The main looper is run so the queued dismissal completes before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.isShowing());
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        CommonUtils.showNetworkDialog(activity);
        // A different dialog object shows the second call was not blocked by the first.
        assertNotSame(first, ShadowDialog.getLatestDialog());
    }
}
