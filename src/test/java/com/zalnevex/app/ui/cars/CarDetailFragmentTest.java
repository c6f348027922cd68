/*
 * Covers the used-car detail page. It checks the price-enquiry label on list rows, photo preview,
 * the browse record, favourites, the price enquiry dialog, calling the seller with and without
 * CALL_PHONE, price-drop notices, reports, and the rows that link to other cars. Each test seeds
 * cars through Cars.used, logs in with a random phone when it needs a user, and checks results by
 * reading the same API back. open pushes the detail page straight onto the stack through RxBus.
 * messaged looks for an entry in the seller's message list.
 */
package com.zalnevex.app.ui.cars;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import com.zalnevex.app.R;
import com.zalnevex.app.TestApp;
import com.zalnevex.app.UserManager;
import com.zalnevex.app.base.RxBus;
import com.zalnevex.app.model.event.StartBrotherEvent;
import com.zalnevex.app.ui.LoginActivity;
import com.zalnevex.app.ui.MainActivity;
import com.zalnevex.app.ui.home.UsedFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CarDetailFragmentTest {
    @Test
    public void detailFavouriteEnquiryAndBrowseRecord() {
        String t = Cars.title("详情");
        String id = Cars.used(t, "b6", "m3", "16", "2018-08", "郑州");
        MainActivity a = TestApp.start();
        // Builds a phone number from 139 plus eight digits of System.nanoTime, zero-padded by
        // %08d, so runs do not reuse an account.
        String phone = "139" + String.format("%08d", (int) (System.nanoTime() % 100000000));
        a.findViewById(R.id.btn_container_used).performClick();
        TestApp.idle(1000);
        RecyclerView rv = Cars.list(Cars.find(a, UsedFragment.class), R.id.rv_car_list);
        assertTrue(TestApp.waitUntil(() -> Cars.indexOf(rv, t) > 0));
        // logged in, the rows no longer offer 询底价
        assertTrue(Cars.rowsWith(rv, t).get(0).contains("询底价"));
        TestApp.login(phone);
        assertFalse(Cars.rowsWith(rv, t).get(0).contains("询底价"));
        Cars.click(rv, Cars.indexOf(rv, t));
        TestApp.idle(1500);
        View d = Cars.page(a, CarDetailFragment.class).getView();
        assertTrue(TestApp.waitUntil(() -> TestApp.texts(d).contains(t)));
        String shown = TestApp.texts(d);
        assertTrue(shown, shown.contains("[16.0万]") && shown.contains("[大运]") && shown.contains("[自卸车]") && shown.contains("[车况很好]"));
        // each photo tapped opens the preview at that photo
        android.support.v4.view.ViewPager vp = d.findViewById(R.id.vp_detail_loop);
        java.util.Set<Integer> at = new java.util.TreeSet<>();
        // Clicks every page the pager holds and collects the preview_index each started activity
        // carries. The TreeSet drops repeats, so the set holds exactly 0 and 1, one index for each
        // of the two photos Cars.used publishes.
        for (int i = 0; i < vp.getChildCount(); i++) {
            vp.getChildAt(i).performClick();
            at.add(Shadows.shadowOf(a.getApplication()).getNextStartedActivity().getIntExtra("preview_index", -1));
        }
        assertEquals("[0, 1]", at.toString());
        String uid = UserManager.INSTANCE.getUserId();
        // Viewing the page must leave a browse record for this car on the user's first page of ten
        // records.
        assertTrue(TestApp.waitUntil(() -> Cars.api().getRecordList(uid, 0, 0, 10).blockingFirst().getData().stream()
                .anyMatch(r -> id.equals(r.getCarInformationRecord().getId()))));

        d.findViewById(R.id.tv_car_collect).performClick();
        assertTrue(TestApp.waitUntil(() -> Cars.api().getCollectList(uid, 0, 10).blockingFirst().getData().stream()
                .anyMatch(c -> id.equals(c.getCarInformationRecord().getId()))));

        d.findViewById(R.id.btn_consult_price).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        // Confirming with an empty phone field shows a toast and leaves the dialog open.
        dlg.findViewById(R.id.btn_dialog_positive).performClick();
        assertEquals("请输入联系电话", TestApp.toast());
        assertTrue(dlg.isShowing());
        ((EditText) dlg.findViewById(R.id.et_dialog_input)).setText("13912345678");
        dlg.findViewById(R.id.btn_dialog_positive).performClick();
        assertTrue(TestApp.waitUntil(() -> "提交成功".equals(TestApp.toast())));
    }

    /** Opens the car's page as every list does, once it shows the title. */
    private static View open(MainActivity a, String id, String title) {
        // Passes the id under car_id and starts the page with -1, -1, so the page is opened
        // without going through a list.
        Bundle b = new Bundle();
        b.putString("car_id", id);
        RxBus.getInstance().post(new StartBrotherEvent(CarDetailFragment.Factory.newInstance(b), -1, -1));
        TestApp.idle(1500);
        View d = Cars.page(a, CarDetailFragment.class).getView();
        assertTrue(TestApp.waitUntil(() -> TestApp.texts(d).contains(title)));
        return d;
    }

    private static boolean messaged(String title, String message) {
        // Only the first 100 of the seller's messages are checked. The record field is compared
        // with the car's title, and the message text with the notice or reason.
        return Cars.api().getMessageList(Cars.seller(), 0, 100).blockingFirst().getData().stream()
                .anyMatch(m -> title.equals(m.getCarInformationRecord()) && message.equals(m.getMessage()));
    }

    @Test
    public void loggedOutFavouriteAndReportGoToLoginAndCallingTakesThePermissionBranch() {
        String t = Cars.title("电话");
        String id = Cars.used(t, "b2", "m1", "21", "2019-03", "郑州");
        MainActivity a = TestApp.start();
        View d = open(a, id, t);
        // While logged out, both favourite and report start LoginActivity and do nothing else.
        for (int v : new int[]{R.id.tv_car_collect, R.id.tv_car_feedback}) {
            d.findViewById(v).performClick();
            assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }

        // With the permission denied, the call dialog leads to a second dialog whose 带我去设置 button
        // opens this app's settings page.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.CALL_PHONE);
        d.findViewById(R.id.btn_call_phone).performClick();
        Cars.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "呼叫");
        Cars.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "带我去设置");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Shadows.shadowOf(a).getNextStartedActivity().getAction());

        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        d.findViewById(R.id.btn_call_phone).performClick();
        Cars.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "呼叫");
        Intent call = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number dialled is the contact phone that Cars.used publishes.
        assertEquals("tel:13900001111", call.getDataString());
    }

    @Test
    public void unfavouritePriceDropNoticeAndReportWithTheConfigReasons() {
        String t = Cars.title("降价");
        String id = Cars.used(t, "b3", "m2", "18", "2020-01", "郑州");
        MainActivity a = TestApp.start();
        TestApp.login("139" + String.format("%08d", (int) (System.nanoTime() % 100000000)));
        View d = open(a, id, t);
        String uid = UserManager.INSTANCE.getUserId();
        // The user is new, so the favourites list goes from empty to one item, and a second tap
        // empties it again.
        d.findViewById(R.id.tv_car_collect).performClick();
        assertTrue(TestApp.waitUntil(() -> Cars.api().getCollectList(uid, 0, 10).blockingFirst().getData().size() == 1));
        d.findViewById(R.id.tv_car_collect).performClick();
        assertTrue(TestApp.waitUntil(() -> Cars.api().getCollectList(uid, 0, 10).blockingFirst().getData().isEmpty()));

        d.findViewById(R.id.btn_reduce_notice).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(TestApp.texts(dlg.getWindow().getDecorView()).contains("降价通知"));
        ((EditText) dlg.findViewById(R.id.et_dialog_input)).setText("1391234");
        dlg.findViewById(R.id.btn_dialog_positive).performClick();
        assertTrue(TestApp.waitUntil(() -> "手机号格式不正确".equals(TestApp.toast())));
        d.findViewById(R.id.btn_reduce_notice).performClick();
        dlg = ShadowDialog.getLatestDialog();
        ((EditText) dlg.findViewById(R.id.et_dialog_input)).setText("13912345678");
        dlg.findViewById(R.id.btn_dialog_positive).performClick();
        assertTrue(TestApp.waitUntil(() -> "提交成功".equals(TestApp.toast())));
        assertTrue(messaged(t, "降价通知"));

        d.findViewById(R.id.tv_car_feedback).performClick();
        dlg = ShadowDialog.getLatestDialog();
        View fb = dlg.getWindow().getDecorView();
        // The report dialog lists the configured reasons in this order.
        assertTrue(TestApp.texts(fb), TestApp.texts(fb).startsWith("[举报] [车辆已售出] [价格不实] [电话无法接通] [虚假信息]"));
        Cars.tap(fb, "价格不实");
        ((EditText) dlg.findViewById(R.id.et_user_phone)).setText("13912345678");
        dlg.findViewById(R.id.btn_dialog_positive).performClick();
        assertTrue(TestApp.waitUntil(() -> messaged(t, "价格不实")));
        assertEquals("提交成功", TestApp.toast());
    }

    @Test
    public void similarPriceAndSameBrandRowsOpenTheirCar() {
        // Both cars share brand b5 and model m4 and have prices 777 and 790, so each should appear
        // in the other's related lists.
        String ta = Cars.title("相似甲"), tb = Cars.title("相似乙");
        String ida = Cars.used(ta, "b5", "m4", "777", "2019-03", "郑州");
        Cars.used(tb, "b5", "m4", "790", "2019-03", "郑州");
        MainActivity a = TestApp.start();
        View d = open(a, ida, ta);
        RecyclerView same = Cars.list(Cars.page(a, CarDetailFragment.class), R.id.rv_car_list);
        assertTrue(TestApp.waitUntil(() -> Cars.indexOf(same, tb) >= 0));
        Cars.click(same, Cars.indexOf(same, tb));
        TestApp.idle(1500);
        CarDetailFragment b = Cars.page(a, CarDetailFragment.class);
        // The page's first text is the car title, which shows that the new page belongs to tb and
        // is not the page it came from.
        assertTrue(TestApp.waitUntil(() -> TestApp.texts(b.getView()).startsWith("[" + tb)));
        RecyclerView brand = Cars.list(b, R.id.rv_car_list2);
        assertTrue(TestApp.waitUntil(() -> Cars.indexOf(brand, ta) >= 0));
        Cars.click(brand, Cars.indexOf(brand, ta));
        TestApp.idle(1500);
        assertTrue(TestApp.waitUntil(() -> TestApp.texts(Cars.page(a, CarDetailFragment.class).getView()).startsWith("[" + ta)));
    }
}
