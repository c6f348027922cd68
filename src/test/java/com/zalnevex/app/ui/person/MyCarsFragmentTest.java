/*
 * Exercises the used-car management list under Mine against the test server. It seeds two used
 * cars and one car of another carIsNew value. It then checks the listing order, the refresh
 * action, opening details, opening the editor and deletion after confirming. The Pages helpers
 * seed data and find rows; SettingFragmentTest.confirm accepts the dialog. After each detour the
 * test waits for MyCarsFragment to be on top again before the next step.
 */
package com.zalnevex.app.ui.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.zalnevex.app.R;
import com.zalnevex.app.TestApp;
import com.zalnevex.app.ui.MainActivity;
import com.zalnevex.app.ui.cars.CarDetailFragment;
import com.zalnevex.app.ui.cars.CarEditFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyCarsFragmentTest {
    /** My used cars are listed; open, refresh (moves to the top), edit, and delete after confirming. */
    @Test
    public void listOpenRefreshEditDelete() {
        TestApp.login("13900000126");
        // Added first, so it is the older car; the first order check expects the newer one above
        // it.
        String older = Pages.addCar("我的车甲126");
        Pages.addCar("我的车乙126");
        // This car has a different carIsNew value, and this list must leave it out.
        Pages.addCar("别类成品车126", "carIsNew", "9");
        MainActivity a = Pages.mine();
        MyCarsFragment f = Pages.openMenu(a, "二手车管理", MyCarsFragment.class);
        RecyclerView rv = (RecyclerView) f.getView().findViewById(R.id.rv_car_list);
        Pages.row(rv, "我的车乙126");
        String texts = TestApp.texts(rv);
        assertTrue(texts, texts.indexOf("我的车乙126") < texts.indexOf("我的车甲126"));
        assertFalse(texts.contains("别类成品车126"));

        Pages.row(rv, "我的车甲126").findViewById(R.id.tv_menu_refresh).performClick();
        // Refresh moves the older car above the newer one; each poll runs layout again so the
        // texts reflect the updated adapter.
        TestApp.waitUntil(() -> { Pages.layout(rv); String t = TestApp.texts(rv); return t.indexOf("我的车甲126") >= 0 && t.indexOf("我的车甲126") < t.indexOf("我的车乙126"); });
        assertEquals("操作成功", TestApp.toast());

        Pages.row(rv, "我的车甲126").performClick();
        CarDetailFragment d = Pages.waitTop(a, CarDetailFragment.class);
        assertEquals(older, d.getArguments().getString("car_id"));
        a.onBackPressed();
        Pages.waitTop(a, MyCarsFragment.class);

        Pages.row(rv, "我的车甲126").findViewById(R.id.tv_menu_edit).performClick();
        CarEditFragment e = Pages.waitTop(a, CarEditFragment.class);
        // Editing from this list passes business_type 2 together with the car id.
        assertEquals(2, e.getArguments().getInt("business_type"));
        assertEquals(older, e.getArguments().getString("car_id"));
        a.onBackPressed();
        Pages.waitTop(a, MyCarsFragment.class);

        View del = Pages.row(rv, "我的车甲126").findViewById(R.id.tv_menu_delete);
        del.performClick();
        SettingFragmentTest.confirm();
        TestApp.waitUntil(() -> { Pages.layout(rv); return !TestApp.texts(rv).contains("我的车甲126"); });
        assertTrue(TestApp.texts(rv).contains("我的车乙126"));
        // Counts how often the deleted title appears in the server's car list: split gives one
        // more piece than there are matches, so zero matches means a length of 1.
        assertEquals(0, Pages.api("car/getCarListByCondition2", "userid", com.zalnevex.app.UserManager.INSTANCE.getUserId(), "carType", "1")
                .toString().split("我的车甲126").length - 1);
    }
}
