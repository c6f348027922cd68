/*
 * Checks that the third page of the new-car pager lists a special-price batch car with both its
 * special and original price, and leaves out a car with the same prices that was published with
 * isBatchCar "0". Both cars are seeded through Cars.batch, then the app is started, the new-car
 * tab is opened and the pager is switched before the bound rows are read.
 */
package com.zalnevex.app.ui.cars;

import static org.junit.Assert.*;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import com.zalnevex.app.R;
import com.zalnevex.app.TestApp;
import com.zalnevex.app.ui.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarBargainFragmentTest {
    @Test
    public void specialPriceTrucksShowBothPrices() {
        String t = Cars.title("特价");
        Cars.batch(0, "3", t, "b2", "m1", "30", "25");
        String plain = Cars.title("非特价");
        Cars.batch(0, "0", plain, "b2", "m1", "30", "25");
        MainActivity a = TestApp.start();
        a.findViewById(R.id.btn_container_new).performClick();
        TestApp.idle(800);
        ((ViewPager) a.findViewById(R.id.vp_new)).setCurrentItem(2);
        TestApp.idle(1500);
        RecyclerView rv = Cars.list(Cars.find(a, CarBargainFragment.class), R.id.rv_car_list);
        assertTrue(TestApp.waitUntil(() -> Cars.indexOf(rv, t) >= 0));
        String row = Cars.rows(rv).get(Cars.indexOf(rv, t));
        // The car has price "30" and actual price "25", so the row must show the special price as
        // 25.0 and the original as 30.
        assertTrue(row, row.contains("[特价25.0万]") && row.contains("[原价30万]"));
        // -1 means no row's text contains the plain car's title.
        assertEquals(-1, Cars.indexOf(rv, plain));
    }
}
