/*
 * Checks that the refresh action on a MyCarsFragment row bumps the car on the server. The car is
 * published through the ApiService the app itself uses, and its autoId is read first. After the
 * tap, the test polls getCarInfo until autoId grows.
 */
package com.zalnevex.app.ui.person;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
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
public class MyCarsTest {
    @Test
    public void refreshActionBumpsTheCarThroughTheCarEndpoint() {
        TestApp.login("13800000341");
        ApiService api = RetrofitClient.Companion.getApiService();
        // nanoTime makes the title unique, so the text search finds only this run's car.
        String title = "我的车" + System.nanoTime();
        String id = (String) api.publishCar(UserManager.INSTANCE.getUserId(), 1, "a.jpg", "a.jpg", "370100", "济南", "370000", "山东",
                "b1", "m1", "法士特", "潍柴", "国五", "2019-06-01", "30", "460", "6.8", "12", "0", title, "13800000341",
                "车况好", "0", "1", null, "0", 0).blockingFirst().getData();
        // autoId is the server value the refresh is expected to raise; the final wait compares
        // against it.
        long before = api.getCarInfo(id).blockingFirst().getData().getAutoId();
        TestApp.start();
        Bundle args = new Bundle();
        args.putInt("car_type", 1);
        // car_type 1 matches the type value passed to publishCar above.
        MyCarsFragment cars = MyCarsFragment.Companion.newInstance(args);
        RxBus.getInstance().post(new StartBrotherEvent(cars, -1, -1));
        // Waiting for the title means the list has loaded; the tap then goes to the row at adapter
        // position 0, which assumes the new car is listed first.
        assertTrue(TestApp.waitUntil(() -> !TestApp.findByText(cars.getView(), title).isEmpty()));
        ((RecyclerView) cars.getView().findViewById(R.id.rv_car_list)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.tv_menu_refresh).performClick();
        assertTrue(TestApp.waitUntil(() -> api.getCarInfo(id).blockingFirst().getData().getAutoId() > before));
    }
}
