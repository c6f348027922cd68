/*
 * Checks that the trailer page, the fourth page of the new-car pager, lists two seeded trailers of
 * different types and that tapping the 平板挂车 type filter leaves only the flatbed trailer. Trailers
 * are published through Cars.trailer, and rows are read with Cars.indexOf.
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
public class CarTrailerFragmentTest {
    @Test
    public void trailersByType() {
        String flat = Cars.title("平板"), dump = Cars.title("自卸");
        Cars.trailer(flat, "平板挂车", "12");
        Cars.trailer(dump, "自卸挂车", "14");
        MainActivity a = TestApp.start();
        a.findViewById(R.id.btn_container_new).performClick();
        TestApp.idle(800);
        ((ViewPager) a.findViewById(R.id.vp_new)).setCurrentItem(3);
        TestApp.idle(1500);
        CarTrailerFragment f = Cars.find(a, CarTrailerFragment.class);
        RecyclerView rv = Cars.list(f, R.id.rv_car_list);
        assertTrue(TestApp.waitUntil(() -> Cars.indexOf(rv, flat) >= 0 && Cars.indexOf(rv, dump) >= 0));
        // The type chip's text is also the type the trailer was published with, which ties the
        // filter to the seeded data.
        Cars.tap(f.getView(), "平板挂车");
        assertTrue(TestApp.waitUntil(() -> Cars.indexOf(rv, flat) >= 0 && Cars.indexOf(rv, dump) < 0));
    }
}
