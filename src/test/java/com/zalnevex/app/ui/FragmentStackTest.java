package com.zalnevex.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.renvafen.fragmentation.BaseFragment;
import com.zalnevex.app.R;
import com.zalnevex.app.TestApp;
import com.zalnevex.app.UserManager;
import com.zalnevex.app.base.RxBus;
import com.zalnevex.app.model.event.StartBrotherEvent;
import com.zalnevex.app.ui.cars.CarSearchFragment;
import com.zalnevex.app.ui.cars.SelectCityFragment;
import com.zalnevex.app.ui.home.UsedFragment;
import com.zalnevex.app.ui.main.MainFragment;
import com.zalnevex.app.ui.person.EditNameFragment;
import com.zalnevex.app.ui.person.LoginFragment;
import com.zalnevex.app.ui.person.UserInfoFragment;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FragmentStackTest {
    @Before
    public void freshBus() {
        RxBus.getInstance().reset();  // earlier tests' MainFragments stay subscribed to the shared bus
    }

    static Fragment top(FragmentManager fm) {
        return fm.findFragmentByTag(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName());
    }

    static void open(BaseFragment f, int launchMode) {
        RxBus.getInstance().post(new StartBrotherEvent(f, -1, launchMode));
        TestApp.idle(300);
    }

    static <T> T child(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    @Test
    public void loginOpensItsFragmentAsRootAndClosesOnBack() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        FragmentManager fm = a.getSupportFragmentManager();
        assertEquals(1, fm.getBackStackEntryCount());
        assertTrue(top(fm) instanceof LoginFragment);
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void editedNameComesBackToUserInfo() {
        TestApp.login("13800000301");
        MainActivity a = TestApp.start();
        FragmentManager fm = a.getSupportFragmentManager();
        open(new UserInfoFragment(), -1);
        UserInfoFragment info = (UserInfoFragment) top(fm);
        info.getView().findViewById(R.id.fl_set_name).performClick();
        TestApp.waitUntil(() -> top(fm) instanceof EditNameFragment && top(fm).getView() != null);
        Fragment edit = top(fm);
        ((EditText) edit.getView().findViewById(R.id.et_name)).setText("新名字");
        ViewGroup bar = edit.getView().findViewById(R.id.title_bar);
        ((ViewGroup) bar.getChildAt(bar.getChildCount() - 1)).getChildAt(1).performClick();
        TextView name = info.getView().findViewById(R.id.tv_user_name);
        assertTrue(TestApp.waitUntil(() -> name.getText().toString().equals("新名字")));
        assertSame(info, top(fm));
        assertEquals("新名字", UserManager.INSTANCE.getUser().getUsername());
    }

    @Test
    public void chosenCityComesBackToTheUsedTab() {
        MainActivity a = TestApp.start();
        FragmentManager fm = a.getSupportFragmentManager();
        a.findViewById(R.id.btn_container_used).performClick();
        TestApp.idle(300);
        UsedFragment used = child(top(fm), UsedFragment.class);
        used.getView().findViewById(R.id.tv_location_name).performClick();
        TestApp.idle(300);
        Fragment select = top(fm);
        assertTrue(select instanceof SelectCityFragment);
        assertTrue(TestApp.waitUntil(() -> !TestApp.findByText(select.getView(), "青岛").isEmpty()));
        View qd = TestApp.findByText(select.getView(), "青岛").get(0);
        qd.performClick();
        TestApp.idle(300);
        assertTrue(top(fm) instanceof MainFragment);
        assertEquals("青岛", ((TextView) used.getView().findViewById(R.id.tv_location_name)).getText().toString());
    }

    @Test
    public void backClosesTheUsedTabsPopupBeforeTheDoublePressExit() {
        MainActivity a = TestApp.start();
        a.findViewById(R.id.btn_container_used).performClick();
        TestApp.idle(300);
        UsedFragment used = child(top(a.getSupportFragmentManager()), UsedFragment.class);
        used.getView().findViewById(R.id.fl_select_price).performClick();
        ViewGroup choice = used.getView().findViewById(R.id.fl_car_choice);
        assertEquals(1, choice.getChildCount());
        a.onBackPressed();
        assertEquals(0, choice.getChildCount());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(TestApp.texts(ShadowToast.getLatestToast().getView()).contains("再按一次退出程序"));
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void launchModeTwoClearsThePagesAboveIt() {
        MainActivity a = TestApp.start();
        FragmentManager fm = a.getSupportFragmentManager();
        open(new SelectCityFragment(), -1);
        Fragment city = top(fm);
        open(new CarSearchFragment(), -1);
        assertEquals(3, fm.getBackStackEntryCount());
        open(new SelectCityFragment(), 2);
        assertEquals(2, fm.getBackStackEntryCount());
        assertSame(city, top(fm));
    }
}
