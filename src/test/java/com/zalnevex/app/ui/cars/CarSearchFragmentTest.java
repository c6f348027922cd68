/*
 * Exercises the used-car search page, opened from the search box on the used tab. A keyword search
 * trims the spaces around it, a search with no match gives a single 暂无结果 row, and tapping hot
 * keywords fills the box and records history, newest first. The stored history is shown when the
 * page is opened again and can be cleared after a confirm dialog. A second test drives
 * UserSession's history directly, checking that it keeps only the newest eight entries with no
 * repeats and ignores empty input.
 */
package com.zalnevex.app.ui.cars;

import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import com.zalnevex.app.R;
import com.zalnevex.app.TestApp;
import com.zalnevex.app.UserSession;
import com.zalnevex.app.ui.MainActivity;
import com.zalnevex.app.ui.home.UsedFragment;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CarSearchFragmentTest {
    /**
     * Set by the test before openSearch is called, since openSearch reads the used tab from it.
     */
    private MainActivity a;

    private View openSearch() {
        Cars.find(a, UsedFragment.class).getView().findViewById(R.id.tv_home_search).performClick();
        TestApp.idle(1500);
        return Cars.page(a, CarSearchFragment.class).getView();
    }

    private void search(View s, String keyword) {
        ((EditText) s.findViewById(R.id.et_search_keyword)).setText(keyword);
        // tv_right_title is the button that runs the search.
        s.findViewById(R.id.tv_right_title).performClick();
    }

    @Test
    public void keywordHotKeywordHistoryAndEmptyResult() {
        String t = Cars.title("搜索车");
        Cars.used(t, "b5", "m2", "11", "2020-03", "临沂");
        a = TestApp.start();
        a.findViewById(R.id.btn_container_used).performClick();
        TestApp.idle(1000);
        View s = openSearch();
        assertEquals("[解放] [东风] [重汽] [牵引车] ", TestApp.texts(s.findViewById(R.id.fl_search_hot)));
        RecyclerView rv = (RecyclerView) s.findViewById(R.id.rv_car_list);

        // Spaces around the keyword must not stop the car from matching.
        search(s, "  " + t.toLowerCase() + " ");
        assertTrue(TestApp.waitUntil(() -> Cars.rows(rv).size() == 1 && Cars.rows(rv).get(0).contains(t)));
        search(s, "没有这种车" + t);
        assertTrue(TestApp.waitUntil(() -> Cars.rows(rv).size() == 1 && Cars.rows(rv).get(0).contains("暂无结果")));

        // Back from the results brings the keyword panel back into view and keeps the page open.
        a.onBackPressed();
        TestApp.idle(800);
        assertEquals(View.VISIBLE, s.findViewById(R.id.ll_search_keyword).getVisibility());
        Cars.tap(s.findViewById(R.id.fl_search_hot), "东风");
        Cars.tap(s.findViewById(R.id.fl_search_hot), "解放");
        assertEquals("解放", ((EditText) s.findViewById(R.id.et_search_keyword)).getText().toString());
        // History is newest first: 解放 was tapped last.
        assertEquals(Arrays.asList("解放", "东风"), UserSession.Companion.getInstance().getSearchHistory());

        // Two backs leave the search page, so openSearch builds it again and it reads the stored
        // history.
        a.onBackPressed();
        TestApp.idle(300);
        a.onBackPressed();
        TestApp.idle(800);
        s = openSearch();
        assertEquals("[解放] [东风] ", TestApp.texts(s.findViewById(R.id.fl_search_history)));
        s.findViewById(R.id.iv_clear_history).performClick();
        Cars.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), a.getString(R.string.confirm));
        assertTrue(UserSession.Companion.getInstance().getSearchHistory().isEmpty());
        assertEquals("", TestApp.texts(s.findViewById(R.id.fl_search_history)));
    }

    @Test
    public void historyKeepsTheNewestEightWithoutRepeats() {
        TestApp.launch();
        UserSession us = UserSession.Companion.getInstance();
        // k1 to k9 go in, and only the newest eight, k9 to k2, are kept. Adding k5 again moves it
        // to the front and does not duplicate it, and the empty string changes nothing.
        for (int i = 1; i <= 9; i++) us.addSearchHistory("k" + i);
        us.addSearchHistory("k5");
        us.addSearchHistory("");
        assertEquals(Arrays.asList("k5", "k9", "k8", "k7", "k6", "k4", "k3", "k2"), us.getSearchHistory());
    }
}
