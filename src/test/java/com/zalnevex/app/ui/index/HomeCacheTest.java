/*
 * Checks that the home presenter serves its first car-list page from cache before the network.
 * load builds a new presenter each time and attaches two listeners. One records the first item's
 * title on each car-list delivery, and the other records the word network when loading finishes.
 * It then requests page 0 and waits for the network marker.
 */
package com.zalnevex.app.ui.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalnevex.app.TestApp;
import com.zalnevex.app.base.ObservableValue;
import com.zalnevex.app.base.ValueListener;
import com.zalnevex.app.model.CarListEntity;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeCacheTest {
    /**
     * Calls setListener through reflection with access forced, so the test can attach a listener
     * whatever the method's visibility.
     */
    static <T> void listen(ObservableValue<T> v, ValueListener<T> l) throws Exception {
        Method m = ObservableValue.class.getDeclaredMethod("setListener", ValueListener.class);
        m.setAccessible(true);
        m.invoke(v, l);
    }

    static List<String> load() throws Exception {
        List<String> got = new ArrayList<>();
        HomePresenter p = new HomePresenter(RuntimeEnvironment.getApplication());
        listen(p.getCarListData(), (ValueListener<List<CarListEntity>>) d -> got.add(d.get(0).getCatTitle()));
        listen(p.loadedObservable, (ValueListener<Object>) d -> got.add("network"));
        p.loadCarList(null, 0);
        assertTrue(TestApp.waitUntil(() -> got.contains("network")));
        return got;
    }

    /** The home list's first page: the network result is stored; the next load shows the stored page first, then the network's. */
    @Test
    public void firstPageShowsCacheThenNetwork() throws Exception {
        String u = Seed.user("13900003002");
        Seed.car(u, 1, "缓存-a");
        // First load: nothing is stored yet, so there is a single delivery, 缓存-a, then network.
        assertEquals(List.of("缓存-a", "network"), load());
        Seed.car(u, 1, "缓存-b");
        // Second load: the stored page still starts with 缓存-a, then the fresh page starts with the
        // newer 缓存-b, then network.
        assertEquals(List.of("缓存-a", "缓存-b", "network"), load());
    }
}
