/*
 * Drives the dealer flow through the running app. The home menu row opens the dealer list, and a
 * dealer row opens its detail page, where the test waits for the profile text before checking the
 * name, counts and phone. It then switches tabs away and back to show the profile is still filled.
 * Last, it finds the visible cars list among the detail page's child fragments and opens a car,
 * expecting a web page on top.
 */
package com.zalnevex.app.ui.dealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.zalnevex.app.R;
import com.zalnevex.app.TestApp;
import com.zalnevex.app.ui.MainActivity;
import com.zalnevex.app.ui.person.Pages;
import com.zalnevex.app.ui.web.WebViewFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DealerTest {
    /** The home menu's "4S店" route opens the dealer list, a dealer's profile and cars tabs (the profile still filled after another tab), and a car's page. */
    @Test
    public void homeMenuOpensDealersAndTheirCars() {
        MainActivity a = TestApp.start();
        Pages.row((RecyclerView) a.findViewById(R.id.rv_menu_list), "4S店").performClick();
        DealerListFragment list = Pages.waitTop(a, DealerListFragment.class);
        Pages.row((RecyclerView) list.getView().findViewById(R.id.rv_dealer_list), "济南解放4S店").performClick();
        DealerDetailFragment d = Pages.waitTop(a, DealerDetailFragment.class);
        View v = d.getView();
        // The detail data arrives asynchronously, so the name and counts are only checked once the
        // profile text has appeared.
        TestApp.waitUntil(() -> TestApp.texts(v).contains("一汽解放授权经销商"));
        assertEquals("济南解放4S店", ((TextView) v.findViewById(R.id.tv_dealer_name)).getText().toString());
        String texts = TestApp.texts(v);
        assertTrue(texts, texts.contains("在售新车(1)") && texts.contains("库存新车(1)") && texts.contains("053100000001"));
        // 库存新车, then back to 公司介绍: the profile still shows; then 在售新车 again
        com.renvafen.tablayout.ScaleTabLayout tabs = v.findViewById(R.id.tab_dealer);
        // Tab 2, then tab 0, each followed by a pause for the pager to settle, so the profile page
        // is shown again after being left.
        for (int t : new int[] {2, 0}) { tabs.getTitle(t).performClick(); TestApp.idle(300); }
        View phone = v.findViewById(R.id.vp_dealer).findViewById(R.id.tv_dealer_phone);
        assertEquals("[053100000001] [济南市历城区] [一汽解放授权经销商] ", TestApp.texts((View) phone.getParent()));
        tabs.getTitle(1).performClick();
        TestApp.idle(300);
        DealerCarsFragment onSale = null;
        // Several DealerCarsFragment instances may be attached under the pager; the one whose
        // user-visible hint is set belongs to the selected tab 1, and onSale stays null if none
        // is.
        for (android.support.v4.app.Fragment f : d.getChildFragmentManager().getFragments())
            if (f instanceof DealerCarsFragment && f.getUserVisibleHint()) onSale = (DealerCarsFragment) f;
        RecyclerView cars = (RecyclerView) onSale.getView().findViewById(R.id.rv_car_list);
        Pages.row(cars, "解放J6P牵引车").performClick();
        Pages.waitTop(a, WebViewFragment.class);
    }
}
