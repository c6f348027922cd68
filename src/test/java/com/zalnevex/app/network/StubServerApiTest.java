package com.zalnevex.app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalnevex.app.model.CarListEntity;
import com.zalnevex.app.model.HttpResult;
import com.zalnevex.app.model.UserInfoEntity;
import com.zalnevex.app.TestApp;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StubServerApiTest {
    private final ApiService api = api();

    private static ApiService api() {
        TestApp.server();  // sets api.base.url before RetrofitClient builds its Retrofit
        return RetrofitClient.Companion.getApiService();
    }

    private UserInfoEntity login(String phone) {
        assertEquals(0, api.getSmsCode(phone).blockingFirst().getCode());
        return api.login(phone, TestApp.server().lastCode(phone)).blockingFirst().getData();
    }

    private String publish(UserInfoEntity user, String title, String price, String cardTime) {
        HttpResult<Object> r = api.publishCar(user.getUserId(), 1, "a.jpg", "a.jpg", "370100", "济南", "370000", "山东",
                "b1", "m1", "法士特", "潍柴", "国五", cardTime, "30", "460", "6.8", price, "0", title, user.getPhone(),
                "车况好", "0", "1", null, "0", 0).blockingFirst();
        assertEquals(0, r.getCode());
        return (String) r.getData();
    }

    private List<CarListEntity> used(String title, String brand, String minPrice, String minYear, int autoId, int size) {
        return api.getCarList(1, null, title, "济南", brand, null, minPrice, null, minYear, null, null, null, autoId, size)
                .blockingFirst().getData();
    }

    private static List<String> ids(List<CarListEntity> cars) {
        List<String> ids = new ArrayList<>();
        for (CarListEntity c : cars) ids.add(c.getId());
        return ids;
    }

    @Test
    public void logsInWithTheIssuedCodeAndRefusesAWrongOne() {
        String phone = "13800000101";
        api.getSmsCode(phone).blockingFirst();
        String code = TestApp.server().lastCode(phone);
        HttpResult<UserInfoEntity> refused = api.login(phone, code.equals("000000") ? "111111" : "000000").blockingFirst();
        assertEquals("验证码错误", refused.getMessage());
        assertNull(refused.getData());
        UserInfoEntity user = api.login(phone, code).blockingFirst().getData();
        assertEquals(phone, user.getPhone());
        assertNotNull(user.getUserToken());
        assertEquals(user.getUserId(), api.getUser(user.getUserId()).blockingFirst().getData().getUserId());
    }

    @Test
    public void addedCarIsFoundByMatchingFiltersOnly() {
        UserInfoEntity user = login("13800000102");
        String title = "解放J6牵引车" + System.nanoTime();
        String id = publish(user, title, "12.5", "2019-06-01");
        List<CarListEntity> found = used(title, "b1", "10", "2018", 0, 10);
        assertEquals(1, found.size());
        assertEquals(id, found.get(0).getId());
        assertTrue(used(title, "b2", null, null, 0, 10).isEmpty());
        assertTrue(used(title, null, "13", null, 0, 10).isEmpty());
        assertTrue(used(title, null, null, "2020", 0, 10).isEmpty());
        CarListEntity car = api.getCarInfo(id).blockingFirst().getData();
        assertEquals(title, car.getCatTitle());
        assertEquals(12.5, car.getCarPrice(), 0);
        assertEquals("解放", car.getCarBrand().getName());
    }

    @Test
    public void pagesByAutoIdNewestFirst() {
        UserInfoEntity user = login("13800000103");
        String title = "分页" + System.nanoTime();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 3; i++) ids.add(0, publish(user, title + i, "8", "2016-01-01"));
        List<CarListEntity> first = used(title, null, null, null, 0, 2);
        assertEquals(ids.subList(0, 2), ids(first));
        List<CarListEntity> next = used(title, null, null, null, first.get(1).getAutoId(), 2);
        assertEquals(ids.subList(2, 3), ids(next));
        assertTrue(used(title, null, null, null, next.get(0).getAutoId(), 2).isEmpty());
    }
}
