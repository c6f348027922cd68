/*
 * Walks the new-car brand list end to end. The list shows a recommended-brand row, then brands A
 * to Z with sticky group letters, and a side letter index scrolls it. Picking a brand opens a
 * popup of that brand's models grouped by type, and picking a model opens the web page for that
 * car. drawn records what a list paints over its rows by intercepting a Canvas, and touch fires a
 * tap on the side index. CarProductFragmentTest reuses both helpers.
 */
package com.zalnevex.app.ui.cars;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import com.zalnevex.app.R;
import com.zalnevex.app.TestApp;
import com.zalnevex.app.ui.MainActivity;
import com.zalnevex.app.ui.web.WebViewFragment;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class CarBrandFragmentTest {
    /** The texts the list draws over its rows at a visible size: the sticky letters. */
    static List<String> drawn(RecyclerView rv) {
        // Only this drawText overload is recorded, and only text with a positive size. The bitmap
        // is at least 1×1 because Bitmap.createBitmap rejects zero sizes, which would occur before
        // the list is laid out.
        List<String> out = new ArrayList<>();
        rv.draw(new Canvas(Bitmap.createBitmap(Math.max(rv.getWidth(), 1), Math.max(rv.getHeight(), 1), Bitmap.Config.ARGB_8888)) {
            @Override public void drawText(String text, float x, float y, Paint paint) { if (paint.getTextSize() > 0) out.add(text); }
        });
        return out;
    }

    /** Touches letter i (A is 0) of the side index and lets the list scroll. */
    static void touch(View side, int i) {
        // Aims at the middle of letter i's slot, taking each letter as 16 dp tall: at density 1, Z
        // (i = 25) gives 16 × 25.5 = 408 px.
        float y = 16 * side.getResources().getDisplayMetrics().density * (i + 0.5f);
        side.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        side.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
        // Runs the main looper two seconds ahead so the scroll that the touch starts can finish
        // before the caller asserts.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void brandsAtoZWithSideIndexThenModelsByTypeThenTheModelPage() {
        String p = Cars.title("报价");
        // Four cars of brand b2, each with its own model, so the popup should hold one row per
        // model type.
        Cars.batch(9, null, p + "牵引", "b2", "m1", "30", null);
        Cars.batch(9, null, p + "载货", "b2", "m2", "20", null);
        String dump = p + "自卸", id = Cars.batch(9, null, dump, "b2", "m3", "25.5", null);
        Cars.batch(9, null, p + "专用", "b2", "m4", "40", null);
        MainActivity a = TestApp.start();
        a.findViewById(R.id.btn_container_new).performClick();
        TestApp.idle(1500);
        CarBrandFragment f = Cars.find(a, CarBrandFragment.class);
        RecyclerView rv = Cars.list(f, R.id.rv_brand_list);
        // Seven rows means the recommended-brand row plus the six brands, as the next assertion
        // spells out.
        assertTrue(TestApp.waitUntil(() -> Cars.rows(rv).size() == 7));
        assertEquals("[[解放] [东风] [重汽] [陕汽] [更多] , [东风] , [大运] , [福田] , [解放] , [陕汽] , [重汽] ]", Cars.rows(rv).toString());
        // The pinned header is drawn last, and at the top of the list it reads 推荐品牌.
        assertEquals("推荐品牌", last(drawn(rv)));

        // touching Z on the side index brings Z's brand into view
        View side = f.getView().findViewById(R.id.rv_sidebar);
        touch(side, 25);
        assertTrue(TestApp.texts(rv).endsWith("[陕汽] [重汽] "));
        // a letter over each group's first row; the pinned one (drawn last) is the top row's
        List<String> letters = drawn(rv);
        assertTrue(letters.toString(), letters.containsAll(java.util.Arrays.asList("J", "S", "Z")));
        // The first letter drawn belongs to the top row's group, and the pinned copy repeats it at
        // the end of the drawn texts.
        assertEquals(letters.get(0), last(letters));
        // D (no brand under A) brings the first brand, 东风, to the top
        touch(side, 3);
        // Position 1, not 0, because row 0 is the recommended-brand row.
        assertEquals(1, ((android.support.v7.widget.LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition());

        Cars.click(rv, Cars.rows(rv).indexOf("[东风] "));
        ViewGroup content = a.getContentLayout();
        // The model popup is taken to be the newest child added to the content layout.
        View popup = content.getChildAt(content.getChildCount() - 1);
        RecyclerView models = (RecyclerView) popup.findViewById(R.id.rv_car_list);
        assertTrue(TestApp.waitUntil(() -> models.getAdapter() != null && Cars.rowsWith(models, p).size() == 4));
        assertTrue(TestApp.texts(popup).contains("[东风]"));
        List<String> mine = Cars.rowsWith(models, p);
        // The order the test expects is 牵引, 载货, 自卸, 专用. The 自卸 row also checks that price "25.5"
        // shows as 25.5万.
        assertTrue(mine.toString(), mine.get(0).contains("牵引") && mine.get(1).contains("载货") && mine.get(2).contains("自卸")
                && mine.get(3).contains("专用") && mine.get(2).contains("[25.5万]"));
        models.scrollToPosition(0);
        TestApp.idle(300);
        // Once scrolled to the top, the first text drawn is the first type header, 牵引车.
        assertEquals("牵引车", drawn(models).get(0));
        models.scrollToPosition(models.getAdapter().getItemCount() - 1);
        TestApp.idle(300);
        assertTrue(drawn(models).contains("其他车型"));

        Cars.click(models, Cars.indexOf(models, dump));
        TestApp.idle(1500);
        WebViewFragment web = Cars.page(a, WebViewFragment.class);
        assertNotNull(web);
        assertTrue(TestApp.waitUntil(() -> Shadows.shadowOf(web.getMContent()).getLastLoadedUrl() != null));
        // The loaded URL must carry the chosen car's id as the appcatshow id parameter.
        assertTrue(Shadows.shadowOf(web.getMContent()).getLastLoadedUrl().contains("appcatshow?id=" + id + "&"));
        TestApp.idle(1000);
        // Opening the car page must also detach the popup.
        assertNull(popup.getParent());
    }

    /**
     * Throws if the list is empty.
     */
    private static String last(List<String> l) { return l.get(l.size() - 1); }
}
