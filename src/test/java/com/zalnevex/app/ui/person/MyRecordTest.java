/*
 * Checks that MyRecordFragment lists browsing records across pages. Through ApiService it creates
 * one call record and eleven browsing records, then opens the fragment via RxBus. It reads the
 * newest and the oldest browsing entries at their adapter positions. carOf publishes a car with
 * fixed details and the given title; nameAt scrolls to a position and reads that row's car name.
 */
package com.zalnevex.app.ui.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import com.zalnevex.app.R;
import com.zalnevex.app.TestApp;
import com.zalnevex.app.UserManager;
import com.zalnevex.app.base.RxBus;
import com.zalnevex.app.model.event.StartBrotherEvent;
import com.zalnevex.app.network.ApiService;
import com.zalnevex.app.network.RetrofitClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyRecordTest {
    private static String carOf(ApiService api, String title) {
        return (String) api.publishCar(UserManager.INSTANCE.getUserId(), 1, "a.jpg", "a.jpg", "370100", "济南", "370000", "山东",
                "b1", "m1", "法士特", "潍柴", "国五", "2019-06-01", "30", "460", "6.8", "12", "0", title, "13800000351",
                "车况好", "0", "1", null, "0", 0).blockingFirst().getData();
    }

    private static String nameAt(RecyclerView list, int position) {
        // A view holder exists only once its row is laid out, so the list scrolls and idles before
        // the lookup; if the row is still not bound, the lookup returns null and the chained call
        // throws.
        list.scrollToPosition(position);
        TestApp.idle(200);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_car_name)).getText().toString();
    }

    @Test
    public void browsingRecordsOnEveryPage() {
        TestApp.login("13800000351");
        ApiService api = RetrofitClient.Companion.getApiService();
        String uid = UserManager.INSTANCE.getUserId();
        // The nanoTime tag keeps this run's titles unique.
        String tag = "" + System.nanoTime();
        // Type 1 with a phone number makes a call record, which must not appear among the browsing
        // records.
        api.addCallRecord(uid, carOf(api, "拨打" + tag), 1, "127.0.0.1", "13800000351").blockingFirst();
        // i runs from 0 to 10, eleven records; the last one added, tagged -10, is expected at
        // position 0.
        for (int i = 0; i <= 10; i++) api.addCallRecord(uid, carOf(api, "看过" + tag + "-" + i), 0, "127.0.0.1", null).blockingFirst();
        TestApp.start();
        MyRecordFragment records = new MyRecordFragment();
        RxBus.getInstance().post(new StartBrotherEvent(records, -1, -1));
        TestApp.idle(300);
        RecyclerView list = records.getView().findViewById(R.id.rv_record_list);
        // The first load must show at least eleven items; the next wait expects a twelfth after
        // scrolling to the end.
        assertTrue(TestApp.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 11));
        assertEquals("看过" + tag + "-10", nameAt(list, 0));
        // Scrolling to the last item is what triggers loading the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(TestApp.waitUntil(() -> list.getAdapter().getItemCount() >= 12));
        // Position 10 holds the oldest browsing record, tagged -0, which shows newest-first order
        // across both pages with the call record absent.
        assertEquals("看过" + tag + "-0", nameAt(list, 10));
    }
}
