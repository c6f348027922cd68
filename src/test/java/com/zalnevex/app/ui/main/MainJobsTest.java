/*
 * Checks under Robolectric that starting MainActivity loads the app config and a located city into
 * the CarApplication singleton. It then checks that each bottom tab button selects itself and
 * shows only its own page inside MainFragment's child fragments. The find helper looks up a child
 * fragment by class; the test walks the child list directly instead.
 */
package com.zalnevex.app.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import com.zalnevex.app.CarApplication;
import com.zalnevex.app.R;
import com.zalnevex.app.TestApp;
import com.zalnevex.app.ui.MainActivity;
import com.zalnevex.app.ui.home.HomeFragment;
import com.zalnevex.app.ui.home.MineFragment;
import com.zalnevex.app.ui.home.NewFragment;
import com.zalnevex.app.ui.home.UsedFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
    /**
     * Returns the first child fragment that is an instance of the given class, or null when none
     * is attached; if several match, the child manager's list order decides which one is returned.
     */
    static <T extends Fragment> T find(Fragment parent, Class<T> c) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) if (c.isInstance(f)) return c.cast(f);
        return null;
    }

    /** The config and the located city load at start; the four tabs switch on tap. */
    @Test
    public void startLoadsConfigAndCityAndTabsSwitch() {
        MainActivity a = TestApp.start();
        assertTrue(TestApp.waitUntil(() -> CarApplication.Companion.getInstance().getAppConfig() != null));
        assertNotNull(CarApplication.Companion.getInstance().getAppConfig().getNewurl());
        assertEquals("北京市", CarApplication.Companion.getInstance().getCity());
        MainFragment main = (MainFragment) a.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        // The two arrays are paired by index, so clicking tabs[i] must show pages[i]. The used tab
        // comes first, so by the end of the loop the index tab is selected and the used tab is
        // deselected, which the last assertion checks.
        int[] tabs = {R.id.btn_container_used, R.id.btn_container_new, R.id.btn_container_mine, R.id.btn_container_index};
        Class<?>[] pages = {UsedFragment.class, NewFragment.class, MineFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            a.findViewById(tabs[i]).performClick();
            TestApp.idle(100);
            assertTrue(a.findViewById(tabs[i]).isSelected());
            // For every child fragment, "is visible" must equal "is the expected page class", so
            // exactly the chosen page shows and the rest stay hidden; the simple class name in the
            // message says which fragment failed.
            for (Fragment f : main.getChildFragmentManager().getFragments()) assertEquals(f.getClass().getSimpleName(), pages[i].isInstance(f), !f.isHidden());
        }
        assertFalse(a.findViewById(R.id.btn_container_used).isSelected());
    }
}
