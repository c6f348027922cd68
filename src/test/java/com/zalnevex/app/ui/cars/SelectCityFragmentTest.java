/*
 * Checks that picking a city on the city page, reached from the Used tab's location label, sets
 * that label and filters the used list by city. Each test first creates two used cars that differ
 * only in title and city, opens the Used tab and then counts list rows carrying each title.
 * openUsed must run before openCities, label and rows, which all read the used view it stores;
 * choosing the nationwide entry at the end shows both cars again.
 */
package com.zalnevex.app.ui.cars;

import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import com.zalnevex.app.R;
import com.zalnevex.app.TestApp;
import com.zalnevex.app.ui.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectCityFragmentTest {
    private MainActivity a;
    private View used;

    private View openCities() {
        used.findViewById(R.id.tv_location_name).performClick();
        // The longer idle gives the city page time to load its lists before its view is returned.
        TestApp.idle(1500);
        return Cars.page(a, SelectCityFragment.class).getView();
    }

    private void openUsed() {
        a = TestApp.start();
        a.findViewById(R.id.btn_container_used).performClick();
        TestApp.idle(1000);
        // Kept for label and rows, which read the location label and car list from this view.
        used = Cars.find(a, com.zalnevex.app.ui.home.UsedFragment.class).getView();
    }

    private String label() { return TestApp.texts(used.findViewById(R.id.tv_location_name)); }

    /**
     * Counts the rows of the used list whose text contains the given text.
     */
    private int rows(String text) { return Cars.rowsWith((RecyclerView) used.findViewById(R.id.rv_car_list), text).size(); }

    @Test
    public void aProvinceCityGoesBackToTheUsedList() {
        // Both titles share the prefix p and add their city, so each rows call matches one car
        // only.
        String p = Cars.title("城");
        Cars.used(p + "青岛", "b4", "m4", "9", "2021-01", "青岛");
        Cars.used(p + "临沂", "b4", "m4", "9", "2021-01", "临沂");
        openUsed();
        Cars.tap(openCities(), "青岛");
        assertEquals("[青岛] ", label());
        // Choosing 青岛 keeps only that city's car in the list; the wait allows for the reload.
        assertTrue(TestApp.waitUntil(() -> rows(p + "青岛") == 1 && rows(p + "临沂") == 0));
    }

    @Test
    public void hotCityWithoutCodeDropsTheFilterAndSearchFindsByName() {
        String p = Cars.title("搜城");
        Cars.used(p + "洛阳", "b4", "m4", "9", "2021-01", "洛阳");
        Cars.used(p + "郑州", "b4", "m4", "9", "2021-01", "郑州");
        openUsed();
        View cities = openCities();
        cities.findViewById(R.id.tv_right_title).performClick();
        // Searching with an empty keyword is refused with a prompt instead of running.
        assertEquals("请输入城市名", TestApp.toast());
        ((EditText) cities.findViewById(R.id.et_search_keyword)).setText("洛");
        cities.findViewById(R.id.tv_right_title).performClick();
        RecyclerView found = (RecyclerView) cities.findViewById(R.id.rv_search_city);
        // Typing 洛 finds exactly one result, 洛阳, which renders as a one-item list.
        assertTrue(TestApp.waitUntil(() -> Cars.rows(found).toString().equals("[[洛阳] ]")));
        Cars.click(found, 0);
        assertEquals("[洛阳] ", label());
        assertTrue(TestApp.waitUntil(() -> rows(p + "洛阳") == 1 && rows(p + "郑州") == 0));

        // Choosing 全国 removes the city filter, so both cars show again.
        Cars.tap(openCities(), "全国");
        assertEquals("[全国] ", label());
        assertTrue(TestApp.waitUntil(() -> rows(p + "洛阳") == 1 && rows(p + "郑州") == 1));
    }
}
