/*
 * Opens the car list fragment in the running test app, waits for its first load to finish, then
 * publishes a car with a unique title through the API. It triggers a pull refresh and expects the
 * new title to appear and the refresh to end.
 */
package com.renvafen.pullrefresh;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import com.zalnevex.app.R;
import com.zalnevex.app.TestApp;
import com.zalnevex.app.UserManager;
import com.zalnevex.app.base.RxBus;
import com.zalnevex.app.model.event.StartBrotherEvent;
import com.zalnevex.app.network.RetrofitClient;
import com.zalnevex.app.ui.person.MyCarsFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullRefreshLayoutTest {
    @Test
    public void refreshReloadsMyCarsAndFinishes() {
        TestApp.login("13800000361");
        TestApp.start();
        Bundle args = new Bundle();
        args.putInt("car_type", 1);
        MyCarsFragment cars = MyCarsFragment.Companion.newInstance(args);
        // The fragment is opened by posting a StartBrotherEvent on the RxBus; the -1 values are
        // passed as they stand.
        RxBus.getInstance().post(new StartBrotherEvent(cars, -1, -1));
        TestApp.idle(300);
        PullRefreshLayout layout = cars.getView().findViewById(R.id.pr_layout);
        // The first load must finish before the refresh under test starts.
        assertTrue(TestApp.waitUntil(() -> !layout.isRefreshing()));
        // nanoTime makes the title unique, so a car from an earlier run cannot satisfy the wait.
        String title = "新上架" + System.nanoTime();
        // blockingFirst waits for the publish to finish before the refresh is started.
        RetrofitClient.Companion.getApiService().publishCar(UserManager.INSTANCE.getUserId(), 1, "a.jpg", "a.jpg", "370100", "济南",
                "370000", "山东", "b1", "m1", "法士特", "潍柴", "国五", "2019-06-01", "30", "460", "6.8", "12", "0", title,
                "13800000361", "车况好", "0", "1", null, "0", 0).blockingFirst();
        layout.autoRefresh();
        // autoRefresh puts the layout into the refreshing state before returning.
        assertTrue(layout.isRefreshing());
        assertTrue(TestApp.waitUntil(() -> !TestApp.findByText(cars.getView(), title).isEmpty() && !layout.isRefreshing()));
    }
}
