/*
 * Checks the finished-truck page, the second page of the new-car pager, seeded with two carIsNew 9
 * cars of brands b1 and b5. With no brand chip chosen, the list shows both cars. A chip filters by
 * brand, and 更多 overlays a full A-to-Z brand index with a side letter bar. Picking a brand there
 * filters the list, removes the overlay, and a row then opens that car's detail page.
 */
package com.zalnevex.app.ui.cars;

import static org.junit.Assert.*;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import com.zalnevex.app.R;
import com.zalnevex.app.TestApp;
import com.zalnevex.app.ui.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarProductFragmentTest {
    @Test
    public void finishedTrucksByBrandChipAndFullBrandIndex() {
        String p = Cars.title("成品");
        String jie = p + "解放", fu = p + "福田";
        Cars.batch(9, null, jie, "b1", "m1", "30", null);
        Cars.batch(9, null, fu, "b5", "m2", "28", null);
        MainActivity a = TestApp.start();
        a.findViewById(R.id.btn_container_new).performClick();
        TestApp.idle(800);
        ((ViewPager) a.findViewById(R.id.vp_new)).setCurrentItem(1);
        TestApp.idle(1500);
        CarProductFragment f = Cars.find(a, CarProductFragment.class);
        RecyclerView rv = Cars.list(f, R.id.rv_car_list);
        // no chip is chosen first: the list holds every finished truck
        assertTrue(TestApp.waitUntil(() -> Cars.indexOf(rv, jie) > 0 && Cars.indexOf(rv, fu) > 0));
        assertTrue(TestApp.texts(rv), TestApp.texts(rv).contains("[解放] [东风] [重汽] [陕汽] [更多]"));

        Cars.tap(rv, "解放");
        assertTrue(TestApp.waitUntil(() -> Cars.indexOf(rv, jie) > 0 && Cars.indexOf(rv, fu) < 0));

        ViewGroup content = a.getContentLayout();
        // The child count is taken before 更多, so the index overlay can be found as child n and its
        // removal checked later.
        int n = content.getChildCount();
        Cars.tap(rv, "更多");
        assertEquals(n + 1, content.getChildCount());
        View index = content.getChildAt(n);
        RecyclerView brands = (RecyclerView) index.findViewById(R.id.rv_brand_list);
        assertTrue(TestApp.waitUntil(() -> Cars.rows(brands).size() == 6));
        // Six brands and no recommended row, which is why D below lands on position 0 and not 1.
        assertEquals("[[东风] , [大运] , [福田] , [解放] , [陕汽] , [重汽] ]", Cars.rows(brands).toString());
        // its side index: Z, then D brings the first brand back to the top; the sticky letters show
        View side = index.findViewById(R.id.rv_sidebar);
        CarBrandFragmentTest.touch(side, 25);
        CarBrandFragmentTest.touch(side, 3);
        assertEquals(0, ((android.support.v7.widget.LinearLayoutManager) brands.getLayoutManager()).findFirstVisibleItemPosition());
        assertTrue(CarBrandFragmentTest.drawn(brands).contains("D"));
        Cars.click(brands, Cars.indexOf(brands, "福田"));
        assertTrue(TestApp.waitUntil(() -> Cars.indexOf(rv, fu) > 0 && Cars.indexOf(rv, jie) < 0));
        TestApp.idle(1000);
        // After a brand is picked and the view has settled, the overlay is gone and the count is
        // back to n.
        assertEquals(n, content.getChildCount());

        Cars.click(rv, Cars.indexOf(rv, fu));
        TestApp.idle(1500);
        assertTrue(TestApp.waitUntil(() -> TestApp.texts(Cars.page(a, CarDetailFragment.class).getView()).startsWith("[" + fu)));
    }
}
