package com.zalnevex.app.ui.person;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.zalnevex.app.R;
import com.zalnevex.app.TestApp;
import com.zalnevex.app.ui.MainActivity;
import org.robolectric.Shadows;

/** Test helper for the Mine jobs: the page on top, taps on list rows, the activity started last. */
public final class Pages {
    private Pages() { }

    /** The fragment of the activity's top back stack entry. */
    public static Fragment top(Activity a) {
        FragmentManager fm = ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager();
        fm.executePendingTransactions();
        int n = fm.getBackStackEntryCount();
        return n == 0 ? null : fm.findFragmentByTag(fm.getBackStackEntryAt(n - 1).getName());
    }

    /** Waits for a page of the given class to be on top and its view to be made. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T waitTop(Activity a, Class<T> c) {
        TestApp.waitUntil(() -> c.isInstance(top(a)) && top(a).getView() != null);
        Fragment f = top(a);
        if (!c.isInstance(f)) throw new AssertionError("on top: " + f);
        return (T) f;
    }


    /** The app started, the Mine tab shown. */
    public static MainActivity mine() {
        MainActivity a = TestApp.start();
        a.findViewById(R.id.btn_container_mine).performClick();
        TestApp.idle(300);
        return a;
    }

    /** A view of the Mine tab (the home tab has views with the same ids). */
    @SuppressWarnings("unchecked")
    public static <V extends View> V mineView(Activity a, int id) {
        Fragment main = top(a);
        for (Fragment f : main.getChildFragmentManager().getFragments())
            if (f instanceof com.zalnevex.app.ui.home.MineFragment) return (V) f.getView().findViewById(id);
        throw new AssertionError("no Mine tab");
    }

    /** Lays out the list and clicks the item view of the row whose texts contain text. */
    public static View row(RecyclerView rv, String text) {
        TestApp.waitUntil(() -> { layout(rv); return find(rv, text) != null; });
        View v = find(rv, text);
        if (v == null) throw new AssertionError("no row " + text + " in " + TestApp.texts(rv));
        return v;
    }

    private static View find(RecyclerView rv, String text) {
        for (int i = 0; i < rv.getChildCount(); i++) if (TestApp.texts(rv.getChildAt(i)).contains(text)) return rv.getChildAt(i);
        return null;
    }

    public static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, v.getMeasuredHeight());
    }

    /** Posts a form to the stand-in server (to make the data a test relies on); returns the reply's data. */
    public static com.google.gson.JsonElement api(String endpoint, String... kv) {
        return com.zalnevex.app.ui.index.Seed.post(endpoint, kv).get("data");
    }

    /** Adds a car of the logged-in user; returns its id. */
    public static String addCar(String title, String... more) {
        String[] kv = {"userid", com.zalnevex.app.UserManager.INSTANCE.getUserId(), "carIsNew", "1", "carPrice", "12.5", "catTitle", title,
                "carBrand.id", "b1", "carModels.id", "m1", "carImage", "img/car.png", "carPhone", "13900009999"};
        String[] all = java.util.Arrays.copyOf(kv, kv.length + more.length);
        System.arraycopy(more, 0, all, kv.length, more.length);
        return api("car/addcar", all).getAsString();
    }

    /** Opens the Mine menu item of the given name and returns the page it opens. */
    public static <T extends Fragment> T openMenu(Activity a, String item, Class<T> page) {
        row(mineView(a, R.id.rv_menu_list), item).performClick();
        return waitTop(a, page);
    }


    /** The class of the activity started last from a, or null. */
    public static String started(Activity a) {
        android.content.Intent i = Shadows.shadowOf(a.getApplication()).getNextStartedActivity();
        return i == null || i.getComponent() == null ? null : i.getComponent().getClassName();
    }
}
