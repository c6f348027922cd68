/*
 * Drives the merchant hub that the Mine page opens for a merchant account, tapping its entries one
 * at a time and pressing back between them so each tap starts again from the hub. It checks where
 * each entry goes: the product list opens My cars with car_type 9, trailer publishing opens the
 * trailer form, and new-car publishing opens a web page whose url carries the user's token.
 */
package com.zalnevex.app.ui.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.zalnevex.app.R;
import com.zalnevex.app.TestApp;
import com.zalnevex.app.UserManager;
import com.zalnevex.app.ui.MainActivity;
import com.zalnevex.app.ui.person.MyCarsFragment;
import com.zalnevex.app.ui.person.Pages;
import com.zalnevex.app.ui.web.WebViewFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewCarsFragmentTest {
    /** The merchant hub from the server's Mine item opens its lists, publish pages and the new-car web pages with the token. */
    @Test
    public void hubOpensListsAndPublishPages() {
        TestApp.login("13900000002");
        MainActivity a = Pages.mine();
        NewCarsFragment hub = Pages.openMenu(a, "车源管理", NewCarsFragment.class);
        // The hub's entries are read from its view, so the test waits for the new-car row to show
        // before tapping anything.
        TestApp.waitUntil(() -> hub.getView().findViewById(R.id.fl_new_car).getVisibility() == View.VISIBLE);
        hub.getView().findViewById(R.id.tv_product_list).performClick();
        // PublishTest finds a published finished truck under this same car type 9.
        assertEquals(9, Pages.waitTop(a, MyCarsFragment.class).getArguments().getInt("car_type"));
        a.onBackPressed();
        Pages.waitTop(a, NewCarsFragment.class).getView().findViewById(R.id.tv_trailer_pub).performClick();
        Pages.waitTop(a, TrailerEditFragment.class);
        a.onBackPressed();
        Pages.waitTop(a, NewCarsFragment.class).getView().findViewById(R.id.tv_new_pub).performClick();
        String url = Pages.waitTop(a, WebViewFragment.class).getArguments().getString("url");
        // The url must end with the toek parameter set to the current token, which is how the web
        // page gets the logged-in session.
        assertTrue(url, url.endsWith("toek=" + UserManager.INSTANCE.getUserToken()));
    }
}
