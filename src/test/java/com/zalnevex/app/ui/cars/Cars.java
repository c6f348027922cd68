package com.zalnevex.app.ui.cars;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.renvafen.adapter.recyclerview.wrapper.LoadMoreWrapper;
import com.zalnevex.app.TestApp;
import com.zalnevex.app.model.UserInfoEntity;
import com.zalnevex.app.network.ApiService;
import com.zalnevex.app.network.RetrofitClient;
import com.zalnevex.app.ui.MainActivity;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Test helper for the car jobs: cars put on the stand-in server through the app's ApiService, list rows read back. */
public final class Cars {
    private static final AtomicInteger SEQ = new AtomicInteger();
    private static String seller;

    private Cars() { }

    /** A title no other car of this run has. */
    public static String title(String prefix) { return prefix + System.nanoTime() % 100000000 + "-" + SEQ.incrementAndGet(); }

    /** A seller account made through the app's own login endpoint (the app itself stays logged out). */
    public static synchronized String seller() {
        if (seller == null) {
            ApiService api = api();
            String phone = "137" + String.format("%08d", (int) (System.nanoTime() % 100000000));
            api.getSmsCode(phone).blockingFirst();
            UserInfoEntity u = api.login(phone, TestApp.server().lastCode(phone)).blockingFirst().getData();
            seller = u.getUserId();
        }
        return seller;
    }

    static ApiService api() {
        TestApp.server();
        return RetrofitClient.Companion.getApiService();
    }

    /** A used car (carType 1) as the publish form sends it; returns its id. */
    public static String used(String title, String brandId, String modelId, String price, String cardTime, String cityName) {
        return (String) api().publishCar(seller(), 1, "img/c.png", "img/c1.png,img/c2.png", null, cityName, null, null,
                brandId, modelId, "法士特", "潍柴", "国五", cardTime, "12", "460", "6.8", price, "1", title, "13900001111",
                "车况很好", "0", "1", null, null, 0).blockingFirst().getData();
    }

    /** A finished (9), special-price (0 + isBatchCar "3") or other batch car. */
    public static String batch(int carIsNew, String isBatchCar, String title, String brandId, String modelId, String price, String actualPrice) {
        return (String) api().publishBatchCar(seller(), carIsNew, "img/c.png", "img/c1.png", brandId, modelId, null, null, null,
                "460", null, price, title, "13900001111", "说明", actualPrice, "2", "3", "是", isBatchCar).blockingFirst().getData();
    }

    /** A trailer (carIsNew 0, isBatchCar "6") of the given trailer type. */
    public static String trailer(String title, String type, String price) {
        return (String) api().publishTrailerCar(seller(), 0, "img/t.png", "img/t1.png", "通华", type, "13", "2.5", "1.6",
                "富华", "朝阳", "8", price, title, "13900001111", "挂车", "6").blockingFirst().getData();
    }

    /** The fragment of a page that MainFragment started (tagged by its class). */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T page(MainActivity a, Class<T> type) {
        return (T) a.getSupportFragmentManager().findFragmentByTag(type.getName());
    }

    /** The first fragment of the given class anywhere under the activity (tabs, pagers, pages). */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T find(MainActivity a, Class<T> type) {
        return (T) find(a.getSupportFragmentManager(), type);
    }

    private static Fragment find(FragmentManager fm, Class<?> type) {
        if (fm.getFragments() == null) return null;
        for (Fragment f : fm.getFragments()) {
            if (f == null) continue;
            if (type.isInstance(f)) return f;
            Fragment c = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (c != null) return c;
        }
        return null;
    }

    /** Taps (once it is shown, within 10 s) the view with exactly this text (or the nearest ancestor that takes the click), then lets it settle. */
    public static void tap(View root, String text) {
        TestApp.waitUntil(() -> !TestApp.findByText(root, text).isEmpty());
        View v = null;
        for (android.widget.TextView t : TestApp.findByText(root, text)) if (t.getText().toString().equals(text)) { v = t; break; }
        if (v == null) throw new AssertionError("no view shows " + text + " in " + TestApp.texts(root));
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        TestApp.idle(500);
    }


    /** Scrolls the list to its end, as the user does to load the next page. */
    public static void scrollToEnd(RecyclerView rv) {
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        TestApp.idle(300);
    }

    /** The list with the given id in a fragment's view. */
    public static RecyclerView list(Fragment f, int id) { return (RecyclerView) f.getView().findViewById(id); }

    /** The texts of every row of the list, as the adapter binds them (off-screen rows too; not the load-more footer). */
    public static List<String> rows(RecyclerView rv) {
        RecyclerView.Adapter ad = rv.getAdapter();
        List<String> out = new ArrayList<>();
        int n = ad == null ? 0 : ad.getItemCount() - (ad instanceof LoadMoreWrapper ? 1 : 0);
        for (int i = 0; i < n; i++) {
            RecyclerView.ViewHolder h = ad.createViewHolder(rv, ad.getItemViewType(i));
            ad.bindViewHolder(h, i);
            out.add(TestApp.texts(h.itemView));
        }
        return out;
    }

    /** The rows whose text contains the given text. */
    public static List<String> rowsWith(RecyclerView rv, String text) {
        List<String> out = new ArrayList<>();
        for (String r : rows(rv)) if (r.contains(text)) out.add(r);
        return out;
    }

    /** Taps the row at the adapter position, laid out as the user would scroll to it. */
    public static void click(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Math.max(rv.getHeight(), 1), View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        TestApp.idle(300);
    }

    /** Taps a view inside a row (e.g. its delete icon), the row laid out as on screen. */
    public static void clickChild(RecyclerView rv, int position, int id) {
        rv.scrollToPosition(position);
        TestApp.idle(100);
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        TestApp.idle(300);
    }

    /** The adapter position of the first row whose text contains the given text, or -1. */
    public static int indexOf(RecyclerView rv, String text) {
        List<String> r = rows(rv);
        for (int i = 0; i < r.size(); i++) if (r.get(i).contains(text)) return i;
        return -1;
    }
}
