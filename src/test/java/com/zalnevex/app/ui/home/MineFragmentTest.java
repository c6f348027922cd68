/*
 * Exercises the Mine tab in three situations. Logged in with the merchant number, every menu row
 * and header control opens its page; each is checked by waiting for the expected fragment on top
 * and pressing back before the next tap. Logged out, each guarded control starts LoginActivity
 * instead, and MainFragment stays on top. Sharing from Mine, and from a car page whose photo was
 * uploaded through the app's own API client, ends in the no-WeChat toast.
 */
package com.zalnevex.app.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import com.zalnevex.app.R;
import com.zalnevex.app.TestApp;
import com.zalnevex.app.base.RxBus;
import com.zalnevex.app.model.event.StartBrotherEvent;
import com.zalnevex.app.network.RetrofitClient;
import com.zalnevex.app.ui.LoginActivity;
import com.zalnevex.app.ui.MainActivity;
import com.zalnevex.app.ui.cars.CarDetailFragment;
import com.zalnevex.app.ui.cars.NewCarsFragment;
import com.zalnevex.app.ui.person.MyCarsFragment;
import com.zalnevex.app.ui.person.MyCollectFragment;
import com.zalnevex.app.ui.person.MyMessageFragment;
import com.zalnevex.app.ui.person.MyRecordFragment;
import com.zalnevex.app.ui.person.MyVideoFragment;
import com.zalnevex.app.ui.person.Pages;
import com.zalnevex.app.ui.person.SettingFragment;
import com.zalnevex.app.ui.person.UserInfoFragment;
import com.zalnevex.app.ui.web.WebViewFragment;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
    /** The merchant's page shows them, the fixed items and the server's, each opening its page. */
    @Test
    public void loggedInMineShowsUserAndOpensEveryItem() {
        TestApp.login("13900000002");
        MainActivity a = Pages.mine();
        // The header is filled from a request, so the test waits for the 车商 label before reading
        // the phone field.
        TestApp.waitUntil(() -> TestApp.findByText(a, "车商") != null);
        assertEquals("13900000002", ((android.widget.TextView) Pages.mineView(a, R.id.tv_user_phone)).getText().toString());
        RecyclerView menu = Pages.mineView(a, R.id.rv_menu_list);
        // Each pair is a menu label and the fragment class its tap must put on top; 免费入驻 opens a
        // web page rather than a native one.
        Object[][] items = {{"二手车管理", MyCarsFragment.class}, {"浏览记录", MyRecordFragment.class}, {"收藏管理", MyCollectFragment.class},
                {"留言管理", MyMessageFragment.class}, {"视频管理", MyVideoFragment.class}, {"免费入驻", WebViewFragment.class},
                {"车源管理", NewCarsFragment.class}};
        // Back and a short idle after each page return to Mine, so the next row is looked up on
        // the Mine page again.
        for (Object[] it : items) {
            Pages.row(menu, (String) it[0]).performClick();
            Pages.waitTop(a, (Class) it[1]);
            a.onBackPressed();
            TestApp.idle(200);
        }
        // the page that is handed the user's phone is asked for over https
        Pages.mineView(a, R.id.fl_my_feedback).performClick();
        assertTrue(Pages.waitTop(a, WebViewFragment.class).getArguments().getString("url").startsWith("https://"));
        a.onBackPressed();
        TestApp.idle(200);
        Pages.mineView(a, R.id.ll_user_info).performClick();
        Pages.waitTop(a, UserInfoFragment.class);
        a.onBackPressed();
        TestApp.idle(200);
        Pages.mineView(a, R.id.tv_title_setting).performClick();
        Pages.waitTop(a, SettingFragment.class);
    }

    /** The login guard: logged out, the header offers login, and guarded taps and menu taps open login instead. */
    @Test
    public void loggedOutTapsGoToLogin() {
        MainActivity a = Pages.mine();
        assertEquals("登录/注册", ((android.widget.TextView) Pages.mineView(a, R.id.tv_user_name)).getText().toString());
        // Each of these five controls is guarded, so a logged-out tap starts LoginActivity instead
        // of opening a page; Pages.started is read after every tap.
        for (int id : new int[]{R.id.ll_user_info, R.id.tv_title_setting, R.id.fl_my_feedback, R.id.fl_my_share, R.id.iv_car_publish}) {
            Pages.mineView(a, id).performClick();
            assertEquals(LoginActivity.class.getName(), Pages.started(a));
        }
        Pages.row(Pages.mineView(a, R.id.rv_menu_list), "收藏管理").performClick();
        assertEquals(LoginActivity.class.getName(), Pages.started(a));
        TestApp.idle(200);
        // Login is an activity, so the fragment stack is untouched and MainFragment is still on
        // top after the menu tap.
        assertTrue(Pages.top(a) instanceof com.zalnevex.app.ui.main.MainFragment);
    }

    /** Sharing the app from Mine, or a car from its page once its photo has come from the server, on a device without WeChat tells the user so. */
    @Test
    public void shareWithoutWeChat() throws Exception {
        TestApp.login("13900000135");
        MainActivity a = Pages.mine();
        Pages.mineView(a, R.id.fl_my_share).performClick();
        // The share sheet is the newest dialog; once its WeChat option has shown the toast, it
        // must be dismissed.
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.tv_share_wechat).performClick();
        assertEquals("您还未安装微信客户端", TestApp.toast());
        assertTrue(!d.isShowing());

        // A blank 40 by 30 RGB image is encoded to PNG in memory, giving real image bytes to
        // upload without a file.
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        // The upload goes through the app's own API service as a multipart form part named photos;
        // blockingFirst waits for the response, and getData gives the stored photo reference used
        // for the car.
        String photo = RetrofitClient.Companion.getApiService().uploadFiles(new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("photos", "c.png", RequestBody.create(MediaType.parse("image/png"), png.toByteArray())).build().parts()).blockingFirst().getData();
        android.os.Bundle car = new android.os.Bundle();
        car.putString("car_id", Pages.addCar("分享的车", "carImage", photo));
        // The detail page is opened by posting a StartBrotherEvent with the car id in its
        // arguments, rather than by tapping a list row.
        RxBus.getInstance().post(new StartBrotherEvent(CarDetailFragment.Factory.newInstance(car), -1, -1));
        android.view.View page = Pages.waitTop(a, CarDetailFragment.class).getView();
        // The share button is only tapped once the car's title shows, so the car's data has
        // arrived.
        assertTrue(TestApp.waitUntil(() -> TestApp.texts(page).contains("分享的车")));
        ((android.view.ViewGroup) ((android.view.ViewGroup) page.findViewById(R.id.title_bar)).getChildAt(2)).getChildAt(0).performClick();
        // The comparison with d makes sure the dialog found is a new share sheet for the car, not
        // the one left over from the Mine share.
        assertTrue(TestApp.waitUntil(() -> ShadowDialog.getLatestDialog() != d && ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_wechat) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_wechat).performClick();
        assertEquals("您还未安装微信客户端", TestApp.toast());
    }
}
