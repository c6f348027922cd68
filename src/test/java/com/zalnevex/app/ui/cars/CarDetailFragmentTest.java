package com.zalnevex.app.ui.cars;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import com.zalnevex.app.R;
import com.zalnevex.app.TestApp;
import com.zalnevex.app.UserManager;
import com.zalnevex.app.ui.MainActivity;
import com.zalnevex.app.ui.home.UsedFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CarDetailFragmentTest {
    @Test
    public void detailFavouriteEnquiryAndBrowseRecord() {
        String t = Cars.title("详情");
        String id = Cars.used(t, "b6", "m3", "16", "2018-08", "郑州");
        MainActivity a = TestApp.start();
        String phone = "139" + String.format("%08d", (int) (System.nanoTime() % 100000000));
        TestApp.login(phone);
        a.findViewById(R.id.btn_container_used).performClick();
        TestApp.idle(1000);
        RecyclerView rv = Cars.list(Cars.find(a, UsedFragment.class), R.id.rv_car_list);
        assertTrue(TestApp.waitUntil(() -> Cars.indexOf(rv, t) > 0));
        Cars.click(rv, Cars.indexOf(rv, t));
        TestApp.idle(1500);
        View d = Cars.page(a, CarDetailFragment.class).getView();
        assertTrue(TestApp.waitUntil(() -> TestApp.texts(d).contains(t)));
        String shown = TestApp.texts(d);
        assertTrue(shown, shown.contains("[16.0万]") && shown.contains("[大运]") && shown.contains("[自卸车]") && shown.contains("[车况很好]"));
        String uid = UserManager.INSTANCE.getUserId();
        assertTrue(TestApp.waitUntil(() -> Cars.api().getRecordList(uid, 0, 0, 10).blockingFirst().getData().stream()
                .anyMatch(r -> id.equals(r.getCarInformationRecord().getId()))));

        d.findViewById(R.id.tv_car_collect).performClick();
        assertTrue(TestApp.waitUntil(() -> Cars.api().getCollectList(uid, 0, 10).blockingFirst().getData().stream()
                .anyMatch(c -> id.equals(c.getCarInformationRecord().getId()))));

        d.findViewById(R.id.btn_consult_price).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        dlg.findViewById(R.id.btn_dialog_positive).performClick();
        assertEquals("请输入联系电话", Cars.toast());
        assertTrue(dlg.isShowing());
        ((EditText) dlg.findViewById(R.id.et_dialog_input)).setText("13912345678");
        dlg.findViewById(R.id.btn_dialog_positive).performClick();
        assertTrue(TestApp.waitUntil(() -> "提交成功".equals(Cars.toast())));
    }
}
