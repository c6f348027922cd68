/*
 * Tests the used-truck tab's filters and paging against cars seeded on the test server. Each test
 * tags its cars with a title prefix. The shows helper compares the list rows carrying that prefix
 * with the expected titles, so other data on the server does not disturb the checks. Filters are
 * applied through the tab's popups, the city page, the custom price form and the chip bar, and the
 * list is reread after each change.
 */
package com.zalnevex.app.ui.home;

import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.renvafen.pullrefresh.PullRefreshLayout;
import com.zalnevex.app.R;
import com.zalnevex.app.TestApp;
import com.zalnevex.app.ui.MainActivity;
import com.zalnevex.app.ui.cars.Cars;
import com.zalnevex.app.ui.cars.SelectCityFragment;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UsedFragmentTest {
    /**
     * Set by openUsed or directly by a test, and read by the helpers below; each test starts its
     * own activity.
     */
    private MainActivity a;
    private View used;

    private RecyclerView list() { return (RecyclerView) used.findViewById(R.id.rv_car_list); }

    /**
     * Starts the app, switches to the used tab and waits a second, so UsedFragment is attached
     * before its view is taken.
     */
    private void openUsed() {
        a = TestApp.start();
        a.findViewById(R.id.btn_container_used).performClick();
        TestApp.idle(1000);
        used = Cars.find(a, UsedFragment.class).getView();
    }

    /** Opens a filter tab and taps an option in its popup. */
    private void pick(int tab, String option) {
        used.findViewById(tab).performClick();
        TestApp.idle(300);
        Cars.tap(used.findViewById(R.id.fl_car_choice), option);
        TestApp.idle(1000);
    }

    /**
     * True when the prefixed rows number exactly as many as the titles and each title has a row;
     * with no titles it means no prefixed row is shown. Titles must not contain one another, or
     * one row could count for two.
     */
    private boolean shows(String prefix, String... titles) {
        List<String> rows = Cars.rowsWith(list(), prefix);
        if (rows.size() != titles.length) return false;
        for (String t : titles) if (Cars.rowsWith(list(), t).isEmpty()) return false;
        return true;
    }

    @Test
    public void cityBrandModelPriceAndAgeFiltersKeepOnlyMatchingCars() {
        String p = Cars.title("筛");
        // Each car besides hit differs from it in one argument, named by its variable: brand,
        // model, price, registration date or city.
        String hit = p + "中", brand = p + "东风", model = p + "载货", price = p + "贵", age = p + "旧", city = p + "青岛";
        Cars.used(hit, "b1", "m1", "15", "2019-05", "济南");
        Cars.used(brand, "b2", "m1", "15", "2019-05", "济南");
        Cars.used(model, "b1", "m2", "15", "2019-05", "济南");
        Cars.used(price, "b1", "m1", "25", "2019-05", "济南");
        Cars.used(age, "b1", "m1", "15", "2015-01", "济南");
        Cars.used(city, "b1", "m1", "15", "2019-05", "青岛");
        openUsed();
        // Before any filter, all six prefixed cars are listed.
        assertTrue(TestApp.waitUntil(() -> shows(p, hit, brand, model, price, age, city)));

        used.findViewById(R.id.tv_location_name).performClick();
        TestApp.idle(1500);
        Cars.tap(Cars.page(a, SelectCityFragment.class).getView(), "济南");
        // Each pick opens a tab's popup, taps an option and waits for the list to reload.
        pick(R.id.fl_select_brand, "解放");
        pick(R.id.fl_select_model, "牵引车");
        pick(R.id.fl_select_price, "10-20万");
        pick(R.id.fl_select_year, "2018-2021年");

        // Only hit matches all five choices, so each filter dropped exactly the car that differs
        // in its field.
        assertTrue(TestApp.waitUntil(() -> shows(p, hit)));
        assertEquals("[济南] ", TestApp.texts(used.findViewById(R.id.tv_location_name)));
        assertEquals("[[解放] , [牵引车] , [10-20万] , [2018-2021年] ]",
                Cars.rows((RecyclerView) used.findViewById(R.id.rv_select_params)).toString());
        // Row 0 is skipped; every other row must show a price and a registration year inside the
        // chosen ranges.
        for (String row : Cars.rows(list()).subList(1, Cars.rows(list()).size())) {
            // Takes the number inside a bracket ending in 万, e.g. a row with [15万] gives 15.0.
            double v = Double.parseDouble(row.replaceAll(".*\\[([0-9.]+)万\\].*", "$1"));
            // Takes the four-digit year opening a bracket that ends in 上牌/, e.g. [2019-05上牌/]
            // gives 2019.
            int y = Integer.parseInt(row.replaceAll(".*\\[(\\d{4})[^\\]]*上牌/\\].*", "$1"));
            assertTrue(row, v >= 10 && v <= 20 && y >= 2018 && y <= 2021);
        }
    }

    private String chips() { return Cars.rows((RecyclerView) used.findViewById(R.id.rv_select_params)).toString(); }

    /**
     * Fills both bounds of the price popup's custom form and submits it; an empty string leaves
     * that bound blank.
     */
    private void customPrice(String min, String max) {
        android.widget.EditText lo = (android.widget.EditText) used.findViewById(R.id.et_min_price);
        android.widget.EditText hi = (android.widget.EditText) used.findViewById(R.id.et_max_price);
        lo.setText(min);
        hi.setText(max);
        used.findViewById(R.id.btn_submit).performClick();
        TestApp.idle(300);
    }

    @Test
    public void chipsReplaceTheirKindWidenWhenRemovedAndResetClearsAll() {
        String p = Cars.title("签");
        String cheap = p + "廉", dear = p + "昂", other = p + "东风";
        Cars.used(cheap, "b1", "m1", "13", "2019-05", "济南");
        Cars.used(dear, "b1", "m1", "30", "2019-05", "济南");
        Cars.used(other, "b2", "m2", "13", "2019-05", "济南");
        a = TestApp.start();
        // The test relies on holding the server object's lock around both taps to keep the options
        // from arriving until the block ends.
        synchronized (TestApp.server()) { // the brand tab opened and closed before the options have come
            a.findViewById(R.id.btn_container_used).performClick();
            TestApp.idle(300);
            used = Cars.find(a, UsedFragment.class).getView();
            used.findViewById(R.id.fl_select_brand).performClick();
            used.findViewById(R.id.fl_select_brand).performClick();
        }
        TestApp.idle(1000);
        pick(R.id.fl_select_brand, "解放");
        pick(R.id.fl_select_price, "20-40万");
        // 解放 drops other, and 20-40万 drops cheap at 13, so only dear at 30 is left.
        assertTrue(TestApp.waitUntil(() -> shows(p, dear)));

        used.findViewById(R.id.fl_select_price).performClick();
        TestApp.idle(300);
        // Three invalid forms each give a toast and leave the chips unchanged: a missing minimum,
        // a missing maximum, and a minimum above the maximum.
        customPrice("", "18");
        assertEquals("请输入最低价", TestApp.toast());
        customPrice("12", "");
        assertEquals("请输入最高价", TestApp.toast());
        customPrice("18", "12");
        assertEquals("请输入正确的价格", TestApp.toast());
        assertEquals("[[解放] , [20-40万] ]", chips());
        // A valid custom range replaces the 20-40万 chip rather than adding one, and cheap at 13 is
        // the only car inside 12.5-18.
        customPrice("12.5", "18");
        assertEquals("[[解放] , [12.5-18万元] ]", chips());
        assertTrue(TestApp.waitUntil(() -> shows(p, cheap)));

        // Tapping 载货车 in the car list adds a model chip; no remaining car matches it, so no
        // prefixed row is left.
        Cars.tap(Cars.list(Cars.find(a, UsedFragment.class), R.id.rv_car_list), "载货车");
        assertEquals("[[解放] , [12.5-18万元] , [载货车] ]", chips());
        assertTrue(TestApp.waitUntil(() -> shows(p)));
        RecyclerView chipList = (RecyclerView) used.findViewById(R.id.rv_select_params);
        // Removing the first chip, 解放, widens the search: other, priced 13, is then the only car
        // matching both 12.5-18万元 and 载货车.
        Cars.clickChild(chipList, 0, R.id.iv_delete_item);
        assertEquals("[[12.5-18万元] , [载货车] ]", chips());
        assertTrue(TestApp.waitUntil(() -> shows(p, other)));

        // Reset clears every chip and hides the chip bar, so all three cars return.
        used.findViewById(R.id.tv_select_reset).performClick();
        assertTrue(TestApp.waitUntil(() -> shows(p, cheap, dear, other)));
        assertEquals(View.GONE, used.findViewById(R.id.ll_select_params).getVisibility());
        assertEquals("[]", chips());
    }

    @Test
    public void scrollingLoadsTheNextPageAndPullingReloadsTheFirst() {
        String p = Cars.title("页");
        // The # marks keep titles apart: #1# does not match #10#, #11# or #12#.
        for (int i = 1; i <= 12; i++) Cars.used(p + "#" + i + "#", "b3", "m3", "8", "2020-01", "郑州");
        openUsed();
        // The first page holds ten of the twelve cars, and #1#, the earliest seeded, is not among
        // them.
        assertTrue(TestApp.waitUntil(() -> Cars.rowsWith(list(), p).size() == 10));
        assertTrue(Cars.rowsWith(list(), p + "#1#").isEmpty());
        Cars.scrollToEnd(list());
        assertTrue(TestApp.waitUntil(() -> Cars.rowsWith(list(), p).size() == 12));
        assertEquals(1, Cars.rowsWith(list(), p + "#1#").size());

        String fresh = p + "#新#";
        Cars.used(fresh, "b3", "m3", "8", "2020-01", "郑州");
        ((PullRefreshLayout) used.findViewById(R.id.pr_layout)).autoRefresh();
        // The list was scrolled to its end, so the reloaded first page is followed by the second again, without repeats.
        assertTrue(TestApp.waitUntil(() -> Cars.rowsWith(list(), fresh).size() == 1 && Cars.rowsWith(list(), p).size() == 13));
        // Row 1 holds the newly seeded car, the first car row after row 0.
        assertTrue(Cars.rows(list()).get(1).contains(fresh));
    }
}
